/* Stand-in for the AppLovin MAX SDK (com.applovin.mediation.ads.MaxAdView): a banner view. loadAd
   answers onAdLoaded (or onAdLoadFailed) on the main looper, and a visible banner pays its revenue
   callback with the load. Local extra parameters are recorded; no refresh timer runs. No Ad Review
   runs, so the review listener is never called. Not the real SDK. */
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.SystemClock;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

import java.util.HashMap;
import java.util.Map;

public class MaxAdView extends RelativeLayout {
    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private String placement;
    private final Map<String, Object> localExtraParameters = new HashMap<>();
    private boolean destroyed;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setAdReviewListener(MaxAdReviewListener adReviewListener) {
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void setExtraParameter(String key, String value) {
    }

    public void setLocalExtraParameter(String key, Object value) {
        localExtraParameters.put(key, value);
    }

    public void startAutoRefresh() {
    }

    public void stopAutoRefresh() {
    }

    public void destroy() {
        destroyed = true;
    }

    public void loadAd() {
        long startMs = SystemClock.uptimeMillis();
        StandInAds.post(() -> {
            if (destroyed || listener == null) return;
            MaxError error = StandInAds.loadError(getContext(), adUnitId);
            if (error != null) {
                listener.onAdLoadFailed(adUnitId, error);
                return;
            }
            MaxAd ad = StandInAds.ad(adUnitId, placement, startMs);
            listener.onAdLoaded(ad);
            if (getVisibility() == VISIBLE && revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        });
    }
}
