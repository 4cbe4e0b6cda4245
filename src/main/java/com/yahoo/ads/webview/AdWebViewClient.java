package com.yahoo.ads.webview;

import android.os.Build;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.yahoo.ads.AdError;
import com.yahoo.ads.support.utils.IntentUtils;

/**
 * This class extends {@link WebViewClient} to customize WebView behavior
 */
public class AdWebViewClient extends WebViewClient {
    private static final String TAG = AdWebViewClient.class.getSimpleName();

    /**
     * Notify the host application that a loading error has occurred.
     *
     * @param view        The WebView that is initiating the callback.
     * @param errorCode   The error code corresponding to an ERROR_* value.
     * @param description A String description of the error.
     * @param failingUrl  The URL that failed to load.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (view instanceof AdWebView) {
            final AdWebView adWebView = ((AdWebView) view);
            String message = String.format("WebView error code: %d, description: %s, failing url: %s",
                    errorCode, description, failingUrl);
            // The WebView error code is carried only in the message text. The AdError code is
            // always -1.
            adWebView.listener.onError(new AdError(TAG, message, -1));
        }
    }

    /**
     * Notify the host application that the WebView's render process exited.
     *
     * @param view   The WebView that is initiating the callback.
     * @param detail RenderProcessGoneDetail corresponding to the render process gone
     * @return Always true, indicating the crash was handled and the app should continue running.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public boolean onRenderProcessGone(@Nullable WebView view, @Nullable RenderProcessGoneDetail detail) {
        super.onRenderProcessGone(view, detail);
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) parent;
                // The view is removed from its parent before destroy(), so the layout never holds
                // a destroyed WebView.
                group.removeView(view);
                view.destroy();
            }
        }

        // Returning true tells the WebView the renderer crash was handled, so the app process
        // keeps running. It returns true even when the view is null or has no ViewGroup parent,
        // and in that case nothing is destroyed.
        return true;
    }

    /**
     * Give the host application a chance to take over the control when a new URL is about to be
     * loaded in the current WebView.
     *
     * @param view The WebView that is initiating the callback.
     * @param url  The URL to be loaded.
     * @return true if the host application wants to leave the current WebView and handle loading
     * the URL itself, otherwise return false.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (view instanceof AdWebView) {
            AdWebView adWebView = (AdWebView) view;
            // A URL consumed by handleUrl is neither opened externally nor reported as a click.
            if (adWebView.handleUrl(url)) {
                return true;
            }
            if (IntentUtils.openUrl(view.getContext(), url)) {
                adWebView.listener.onClicked(adWebView);
            }
            // Returns true even when openUrl fails, so an AdWebView never navigates inside itself.
            // A click is reported only when the URL actually opened.
            return true;
        }
        return false;
    }
}
