/* Stand-in for the Amazon Publisher Services / Mobile Ads SDK (com.amazon.device.ads.AdRegistration):
   keeps the app key and settings the app registers; loads fail while no app key is set.
   Not the real SDK. */
package com.amazon.device.ads;

import android.content.Context;

public class AdRegistration {
    private static final AdRegistration instance = new AdRegistration();
    private static String appKey;
    private static DTBAdNetworkInfo adNetworkInfo;
    private static String[] mraidSupportedVersions;
    private static MRAIDPolicy mraidPolicy;
    private static boolean testing;
    private static boolean logging;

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
        AdRegistration.adNetworkInfo = adNetworkInfo;
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
        mraidSupportedVersions = versions;
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
        mraidPolicy = policy;
    }

    public static void enableTesting(boolean enable) {
        testing = enable;
    }

    public static void enableLogging(boolean enable) {
        logging = enable;
    }
}
