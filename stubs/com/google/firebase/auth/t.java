/* Stand-in for Firebase Authentication (com.google.firebase.auth), under the shrunk names this project calls (t ...). Sign-in is not rebuilt: it never passes by itself. Not the real SDK. */
package com.google.firebase.auth;

/** PlayGamesAuthProvider */
public class t {
    /** getCredential from a Play Games server auth code */
    public static AuthCredential a(String serverAuthCode) {
        return new AuthCredential("playgames.google.com");
    }
}
