/* Stand-in for the SafeDK SDK internals (com.safedk.android): only the members this project calls. Not the real SDK. */
package com.safedk.android.internal.partials;

import com.safedk.android.utils.Logger;

public final class ThreadBridge {
    public static void sendThreadReport(String sdkPackage) {
        Logger.d("SafeDK: " + sdkPackage + " starts a thread");
    }
}
