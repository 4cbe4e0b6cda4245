/* Stand-in for the SafeDK SDK internals (com.safedk.android): only the members this project calls. Not the real SDK. */
package com.safedk.android.internal.partials;

import android.webkit.WebView;

import com.safedk.android.utils.Logger;

public final class NetworkBridge {
    /** Whether the SDK may use the network; no SDK is disabled here (there is no SafeDK server configuration). */
    public static boolean isNetworkEnabled(String sdkPackage) {
        return true;
    }

    public static void monitorRequest(String sdkPackage, long startTimeMillis, String url) {
        Logger.d("SafeDK: " + sdkPackage + " request " + url + " took " + (System.currentTimeMillis() - startTimeMillis) + " ms");
    }

    public static void logWebviewLoadURLRequest(WebView webView, String url) {
        Logger.d("SafeDK: webview " + webView + " loads " + url);
    }
}
