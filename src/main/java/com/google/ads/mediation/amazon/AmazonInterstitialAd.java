/*
 * Adapts an APS full-screen ad to the Google mediation interstitial contract. The constructor
 * registers this object as the listener of a new ApsAdController. loadAd pulls the winning ad ID
 * out of the bid response and asks the controller to fetch it. The controller's onAdLoaded or
 * onAdFailedToLoad then completes the load callback. Lifecycle events are forwarded only after
 * onAdLoaded has stored the callback returned by onSuccess, so any event that arrives earlier is
 * dropped.
 */
package com.google.ads.mediation.amazon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.amazon.aps.ads.ApsAd;
import com.amazon.aps.ads.ApsAdController;
import com.amazon.aps.ads.listeners.ApsAdListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;

import org.json.JSONException;

public class AmazonInterstitialAd implements MediationInterstitialAd, ApsAdListener {
    private final MediationAdLoadCallback loadCallback;
    private final MediationInterstitialAdConfiguration adConfiguration;
    private final ApsAdController apsAdController;
    /**
     * Null until onAdLoaded sets it, and every forwarding method checks it first.
     */
    private MediationInterstitialAdCallback adCallback;

    public AmazonInterstitialAd(@NonNull MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration, @NonNull MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback, AmazonAdFactory adFactory) {
        adConfiguration = mediationInterstitialAdConfiguration;
        loadCallback = mediationAdLoadCallback;
        apsAdController = adFactory.createApsAdController(mediationInterstitialAdConfiguration.getContext(), this);
    }

    public void loadAd() {
        String html;
        try {
            // Only the ad_id of the first winner is used. Malformed or incomplete JSON fails the
            // load with code 105, and no fetch is made.
            html = AmazonBidParser.getWinningAdId(adConfiguration.getBidResponse());
        } catch (JSONException failToRenderJsonAd) {
            loadCallback.onFailure(new AdError(105, "Could not parse the rendering JSON", "com.google.ads.mediation.amazon"));
            return;
        }
        apsAdController.fetchInterstitialAd(html);
    }

    public void showAd(@NonNull Context context) {
        // The context argument is unused. The controller shows the ad it fetched, so the fetch
        // started by loadAd must have succeeded first.
        apsAdController.show();
    }

    public void onAdClicked(ApsAd apsAd) {
        if (adCallback != null) {
            adCallback.reportAdClicked();
            // A single click is reported both as a click and as leaving the application.
            adCallback.onAdLeftApplication();
        }
    }

    public void onAdClosed(ApsAd apsAd) {
        if (adCallback != null) {
            adCallback.onAdClosed();
        }
    }

    public void onAdFailedToLoad(ApsAd apsAd) {
        // Code 106 separates a failed load of an already parsed bid from the parse failure (105)
        // in loadAd.
        loadCallback.onFailure(new AdError(106, "Amazon SDK failed to render ad though it had successfully loaded the bid", "com.google.ads.mediation.amazon"));
    }

    public void onAdLoaded(ApsAd apsAd) {
        adCallback = (MediationInterstitialAdCallback) loadCallback.onSuccess(this);
    }

    public void onAdOpen(ApsAd apsAd) {
        if (adCallback != null) {
            adCallback.onAdOpened();
        }
    }

    public void onImpressionFired(ApsAd apsAd) {
        if (adCallback != null) {
            // Impressions are reported on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The field is read when the runnable runs on the main thread, not when it was
                    // posted.
                    AmazonInterstitialAd.this.adCallback.reportAdImpression();
                }
            });
        }
    }
}
