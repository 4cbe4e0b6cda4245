/* Stand-in for Firebase Performance Monitoring (com.google.firebase.perf.network): only the members this project calls. Not the real SDK. */
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    /** Wraps a URLConnection for network timing; nothing is timed here, so the connection is handed back as it is. */
    public static Object instrument(Object connection) {
        return connection;
    }
}
