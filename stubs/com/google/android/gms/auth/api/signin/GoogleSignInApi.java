/* Stand-in for Google Sign-In (com.google.android.gms.auth.api): only the members this project calls. Sign-in is not rebuilt: it never passes by itself. Not the real library. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInApi {
    /** Reads the sign-in screen's answer: no account ever comes back, so the result is "sign-in required". */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        return new GoogleSignInResult(null, GoogleSignIn.NOT_SIGNED_IN);
    }
}
