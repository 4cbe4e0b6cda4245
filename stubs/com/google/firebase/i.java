/* Stand-in for Firebase core (com.google.firebase), FirebaseApp under the shrunk name this project calls (i). Not the real SDK. */
package com.google.firebase;

import android.content.Context;

/** FirebaseApp: the default app, made from the application context (again on each initializeApp, so a new test's context is used). */
public class i {
    private static i defaultApp;

    private final Context context;

    private i(Context context) {
        this.context = context;
    }

    /** initializeApp */
    public static synchronized i p(Context context) {
        Context app = context.getApplicationContext();
        defaultApp = new i(app != null ? app : context);
        return defaultApp;
    }

    /** The default app's context, for the other Firebase stand-ins; throws as the SDK does when initializeApp has not run. */
    public static synchronized Context context() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. Make sure to call FirebaseApp.initializeApp(Context) first.");
        }
        return defaultApp.context;
    }
}
