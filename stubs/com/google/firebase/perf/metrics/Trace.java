/* Stand-in for Firebase Performance Monitoring (com.google.firebase.perf.metrics): only the members this project calls. The duration is written to the log, not sent. Not the real SDK. */
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

public class Trace {
    private final String name;
    private long startMs = -1;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startMs = SystemClock.elapsedRealtime();
    }

    public void stop() {
        if (startMs >= 0) {
            Log.i("FirebasePerformance", "trace " + name + ": " + (SystemClock.elapsedRealtime() - startMs) + " ms");
            startMs = -1;
        }
    }
}
