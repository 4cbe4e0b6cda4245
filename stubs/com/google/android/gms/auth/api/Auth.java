/* Stand-in for Google Sign-In (com.google.android.gms.auth.api): only the members this project calls. Sign-in is not rebuilt: it never passes by itself. Not the real library. */
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class Auth {
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();
}
