/* Stand-in for the SafeDK SDK internals (com.safedk.android): only the members this project calls. Not the real SDK. */
package com.safedk.android.internal;

import com.safedk.android.utils.Logger;

public final class DexBridge {
    /**
     * Whether the SDK named before the "|" of sdkAndSignature is enabled; it starts measuring the
     * call when it is. No SDK is disabled here (there is no SafeDK server configuration).
     */
    public static boolean startMeasureIfSDKEnabled(String sdkAndSignature) {
        Logger.d("SafeDK: start measure " + sdkAndSignature);
        return true;
    }
}
