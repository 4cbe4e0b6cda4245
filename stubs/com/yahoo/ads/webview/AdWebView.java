/* Stand-in for the Yahoo Mobile SDK (com.yahoo.ads): only the members this project calls. Not the real SDK. */
package com.yahoo.ads.webview;

import android.content.Context;
import android.webkit.WebView;

import com.yahoo.ads.AdError;

/** The WebView that shows an ad's markup; its client reports errors and clicks to the listener. */
public class AdWebView extends WebView {

    public interface AdWebViewListener {
        void onError(AdError error);

        void onClicked(AdWebView view);
    }

    final AdWebViewListener listener;

    public AdWebView(Context context, AdWebViewListener listener) {
        super(context);
        this.listener = listener;
        setWebViewClient(new AdWebViewClient());
    }

    /** Takes over a URL that the ad itself handles; this stand-in handles none. */
    boolean handleUrl(String url) {
        return false;
    }
}
