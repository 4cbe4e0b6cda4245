/* Stand-in for Firebase Authentication (com.google.firebase.auth), under the shrunk names this project calls (t ...). Sign-in is not rebuilt: it never passes by itself. Not the real SDK. */
package com.google.firebase.auth;

/** A signed-in user; none is ever signed in here. */
public abstract class FirebaseUser {
}
