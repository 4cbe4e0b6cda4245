/* Stand-in for the SafeDK SDK internals (com.safedk.android): only the members this project calls. Not the real SDK. */
package com.safedk.android.analytics;

import com.safedk.android.utils.Logger;

/** Start-time measurements of SDK calls (logged; SafeDK's stats server is not rebuilt). */
public final class StartTimeStats {
    private static final StartTimeStats instance = new StartTimeStats();

    private StartTimeStats() {
    }

    public static StartTimeStats getInstance() {
        return instance;
    }

    public void stopMeasure(String signature) {
        Logger.d("SafeDK: stop measure " + signature);
    }
}
