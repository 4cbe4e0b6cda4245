/* Stand-in for the SafeDK SDK internals (com.safedk.android): only the members this project calls. Not the real SDK. */
package com.safedk.android.analytics.brandsafety.creatives;

import com.safedk.android.utils.Logger;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

/**
 * Watches the ad creatives that SDKs fetch. The streams pass through unchanged (SafeDK's
 * brand-safety scanning is not rebuilt); each fetch is logged.
 */
public final class CreativeInfoManager {
    public static InputStream a(String sdkPackage, String url, InputStream in, Map<String, List<String>> headers) {
        Logger.d("SafeDK: " + sdkPackage + " reads " + url);
        return in;
    }

    public static OutputStream a(String sdkPackage, String url, OutputStream out) {
        Logger.d("SafeDK: " + sdkPackage + " writes " + url);
        return out;
    }

    public static void a(String sdkPackage, String url) {
        Logger.d("SafeDK: " + sdkPackage + " got a response from " + url);
    }

    public static void c(String markup, String webViewAddress) {
        Logger.d("SafeDK: webview " + webViewAddress + " loads " + (markup == null ? 0 : markup.length()) + " chars of markup");
    }
}
