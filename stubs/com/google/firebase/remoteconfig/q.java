/* Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig), under the shrunk names this project calls (k, q). No config server is reached: values are the in-app defaults. Not the real SDK. */
package com.google.firebase.remoteconfig;

/** FirebaseRemoteConfigSettings */
public class q {
    /** Builder */
    public static class b {
        /** setMinimumFetchIntervalInSeconds */
        public b e(long seconds) {
            return this;
        }

        /** build */
        public q c() {
            return new q();
        }
    }
}
