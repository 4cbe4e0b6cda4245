/* Stand-in for the AppLovin MAX SDK: what MaxInterstitialAd and MaxRewardedAd share. loadAd answers
   onAdLoaded (or onAdLoadFailed); showAd plays the loaded ad: onAdDisplayed with the revenue listener,
   then onAdHidden, each as its own main-looper message; showing an ad that is not ready answers
   onAdDisplayFailed. No Ad Review runs, so the review listener is never called. Not the real SDK. */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.SystemClock;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;

import java.util.HashMap;
import java.util.Map;

abstract class FullscreenAd {
    private final String adUnitId;
    Activity activity;
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private final Map<String, Object> localExtraParameters = new HashMap<>();
    private MaxAd loadedAd;

    FullscreenAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
        this.activity = activity;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setAdReviewListener(MaxAdReviewListener adReviewListener) {
    }

    public void setLocalExtraParameter(String key, Object value) {
        localExtraParameters.put(key, value);
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    public void loadAd() {
        long startMs = SystemClock.uptimeMillis();
        post(() -> {
            MaxError error = StandInAds.loadError(activity, adUnitId);
            if (error != null) {
                listener.onAdLoadFailed(adUnitId, error);
                return;
            }
            loadedAd = StandInAds.ad(adUnitId, null, startMs);
            listener.onAdLoaded(loadedAd);
        });
    }

    public void showAd(String placement) {
        if (loadedAd == null) {
            MaxAd ad = new MaxAd(adUnitId, placement, null);
            post(() -> listener.onAdDisplayFailed(ad, new MaxError(-24, "Attempting to show ad that is not ready")));
            return;
        }
        MaxAd ad = new MaxAd(adUnitId, placement, loadedAd.getWaterfall());
        loadedAd = null;
        post(() -> {
            listener.onAdDisplayed(ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        });
        played(ad);
        post(() -> listener.onAdHidden(ad));
    }

    /** What happens between display and close; nothing more for an interstitial. */
    void played(MaxAd ad) {
    }

    void post(Runnable runnable) {
        StandInAds.post(() -> {
            if (listener != null) runnable.run();
        });
    }
}
