/* Stand-in for Firebase Authentication (com.google.firebase.auth), under the shrunk names this project calls (t ...). Sign-in is not rebuilt: it never passes by itself. Not the real SDK. */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** getCurrentUser: null, no user is signed in. */
    public FirebaseUser c() {
        return null;
    }

    /** signInWithCredential: no auth server checks the credential, so it is not accepted. */
    public Task<Object> f(AuthCredential credential) {
        return Tasks.forException(new Exception("The " + credential.getProvider() + " credential was not accepted: sign-in is not available"));
    }
}
