/* Stand-in for Google Sign-In (com.google.android.gms.auth.api): only the members this project calls. Sign-in is not rebuilt: it never passes by itself. Not the real library. */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /** The intent of Play services' sign-in screen; its answer is read by GoogleSignIn / Auth.GoogleSignInApi. */
    public Intent getSignInIntent() {
        Intent intent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        intent.setPackage("com.google.android.gms");
        intent.putExtra("config", options.games ? "games" : "default");
        intent.putExtra("idTokenClientId", options.idTokenClientId);
        intent.putExtra("serverAuthCodeClientId", options.serverAuthCodeClientId);
        intent.putExtra("requestEmail", options.email);
        intent.putExtra("callingPackage", context.getPackageName());
        return intent;
    }
}
