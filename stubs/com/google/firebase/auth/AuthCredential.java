/* Stand-in for Firebase Authentication (com.google.firebase.auth), under the shrunk names this project calls (t ...). Sign-in is not rebuilt: it never passes by itself. Not the real SDK. */
package com.google.firebase.auth;

/** A credential from a sign-in provider. */
public class AuthCredential {
    private final String provider;

    AuthCredential(String provider) {
        this.provider = provider;
    }

    public String getProvider() {
        return provider;
    }
}
