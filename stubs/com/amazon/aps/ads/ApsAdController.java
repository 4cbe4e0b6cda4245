/* Stand-in for the Amazon Publisher Services SDK (com.amazon.aps.ads.ApsAdController): fetches the
   full-screen ad of a winning bid and shows it, answering its listener on the main looper: fetch ->
   onAdLoaded (onAdFailedToLoad for an empty bid id); show -> onAdOpen, onImpressionFired,
   onVideoCompleted for rewarded, onAdClosed. Not the real SDK. */
package com.amazon.aps.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.aps.ads.listeners.ApsAdListener;

import java.util.ArrayList;

public class ApsAdController {
    private final ApsAdListener listener;
    private ApsAd loadedAd;
    private boolean rewarded;

    public ApsAdController(Context context, ApsAdListener listener) {
        this.listener = listener;
    }

    public void fetchInterstitialAd(String bidId) {
        fetch(bidId, false);
    }

    public void fetchRewardedAd(String bidId) {
        fetch(bidId, true);
    }

    private void fetch(String bidId, boolean rewarded) {
        ApsAd ad = new ApsAd(bidId, new ArrayList<>());
        post(() -> {
            if (bidId == null || bidId.isEmpty()) {
                listener.onAdFailedToLoad(ad);
                return;
            }
            loadedAd = ad;
            this.rewarded = rewarded;
            listener.onAdLoaded(ad);
        });
    }

    public void show() {
        ApsAd ad = loadedAd;
        if (ad == null) return;
        loadedAd = null;
        post(() -> listener.onAdOpen(ad));
        post(() -> listener.onImpressionFired(ad));
        if (rewarded) post(() -> listener.onVideoCompleted(ad));
        post(() -> listener.onAdClosed(ad));
    }

    private void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
