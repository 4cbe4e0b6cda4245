/* Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig), under the shrunk names this project calls (k, q). No config server is reached: values are the in-app defaults. Not the real SDK. */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/** FirebaseRemoteConfig: answers from the defaults set with x(); a key with no default gives false, 0 or "". */
public class k {
    private static k instance;

    private final Map<String, String> defaults = new HashMap<>();

    /** getInstance */
    public static synchronized k h() {
        if (instance == null) {
            instance = new k();
        }
        return instance;
    }

    /** fetchAndActivate: nothing is fetched, so nothing new is activated (false). */
    public Task<Boolean> c() {
        return Tasks.forResult(false);
    }

    /** getBoolean */
    public boolean e(String key) {
        String value = defaults.get(key);
        return value != null && value.matches("(?i)1|true|t|yes|y|on");
    }

    /** getDouble */
    public double f(String key) {
        try {
            return Double.parseDouble(defaults.get(key));
        } catch (NullPointerException | NumberFormatException e) {
            return 0;
        }
    }

    /** getLong */
    public long j(String key) {
        try {
            return Long.parseLong(defaults.get(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** getString */
    public String k(String key) {
        String value = defaults.get(key);
        return value != null ? value : "";
    }

    /** setConfigSettingsAsync */
    public Task<Void> w(q settings) {
        return Tasks.forResult(null);
    }

    /** setDefaultsAsync */
    public Task<Void> x(Map<String, Object> defaults) {
        this.defaults.clear();
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            this.defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return Tasks.forResult(null);
    }
}
