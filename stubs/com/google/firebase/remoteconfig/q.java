/* Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig), under the shrunk names this project calls (k, q). No config server is reached: values are the in-app defaults. Not the real SDK. */
package com.google.firebase.remoteconfig;

/** FirebaseRemoteConfigSettings */
public class q {
    final long minimumFetchIntervalSeconds;

    private q(long minimumFetchIntervalSeconds) {
        this.minimumFetchIntervalSeconds = minimumFetchIntervalSeconds;
    }

    /** Builder */
    public static class b {
        private long minimumFetchIntervalSeconds = 12 * 60 * 60;

        /** setMinimumFetchIntervalInSeconds */
        public b e(long seconds) {
            minimumFetchIntervalSeconds = seconds;
            return this;
        }

        /** build */
        public q c() {
            return new q(minimumFetchIntervalSeconds);
        }
    }
}
