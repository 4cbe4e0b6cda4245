/* Stand-in for the Amazon Publisher Services / Mobile Ads SDK (com.amazon.device.ads.AdRegistration):
   keeps the app key the app registers; loads fail while no app key is set.
   Not the real SDK. */
package com.amazon.device.ads;

import android.content.Context;

public class AdRegistration {
    private static final AdRegistration instance = new AdRegistration();
    private static String appKey;

    public static AdRegistration getInstance(String appKey, Context context) {
        AdRegistration.appKey = appKey;
        return instance;
    }

    public static void setAppKey(String appKey) {
        AdRegistration.appKey = appKey;
    }

    static boolean hasAppKey() {
        return appKey != null && !appKey.isEmpty();
    }

    public static void setAdNetworkInfo(DTBAdNetworkInfo adNetworkInfo) {
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
    }

    public static void enableTesting(boolean enable) {
    }

    public static void enableLogging(boolean enable) {
    }
}
