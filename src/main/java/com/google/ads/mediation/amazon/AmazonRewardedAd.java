/*
 * Adapts an APS rewarded video to the Google mediation rewarded-ad contract, along the same path
 * as the interstitial adapter. The constructor makes this object the listener of a new controller.
 * loadAd extracts the winning ad ID and fetches it, and onAdLoaded stores the callback that all
 * later events use. Until then, clicks, opens, closes, impressions and video completion are
 * dropped. The reward is granted from onVideoCompleted, not when the ad closes.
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
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;

import org.json.JSONException;

public class AmazonRewardedAd implements MediationRewardedAd, ApsAdListener {
    private final MediationAdLoadCallback loadCallback;
    private final MediationRewardedAdConfiguration adConfiguration;
    private final ApsAdController apsAdController;
    /**
     * Set only by onAdLoaded, from the result of the load callback's onSuccess.
     */
    private MediationRewardedAdCallback adCallback;

    public AmazonRewardedAd(@NonNull MediationRewardedAdConfiguration mediationRewardedAdConfiguration, @NonNull MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback, AmazonAdFactory adFactory) {
        adConfiguration = mediationRewardedAdConfiguration;
        loadCallback = mediationAdLoadCallback;
        apsAdController = adFactory.createApsAdController(mediationRewardedAdConfiguration.getContext(), this);
    }

    public void loadAd() {
        String html;
        try {
            // A bid response without winner[0].ad_id fails the load with code 105 before the
            // controller is used.
            html = AmazonBidParser.getWinningAdId(adConfiguration.getBidResponse());
        } catch (JSONException failToRenderJsonAd) {
            loadCallback.onFailure(new AdError(105, "Could not parse the rendering JSON", "com.google.ads.mediation.amazon"));
            return;
        }
        apsAdController.fetchRewardedAd(html);
    }

    public void showAd(@NonNull Context context) {
        apsAdController.show();
    }

    public void onAdClicked(ApsAd apsAd) {
        if (adCallback != null) {
            // Unlike the interstitial, a click here is not also reported as leaving the
            // application.
            adCallback.reportAdClicked();
        }
    }

    public void onAdClosed(ApsAd apsAd) {
        if (adCallback != null) {
            adCallback.onAdClosed();
        }
    }

    public void onAdError(ApsAd apsAd) {
    }

    public void onAdFailedToLoad(ApsAd apsAd) {
        // Reached when the controller cannot load the ad ID that loadAd passed it.
        loadCallback.onFailure(new AdError(106, "Amazon SDK failed to render ad though it had successfully loaded the bid", "com.google.ads.mediation.amazon"));
    }

    public void onAdLoaded(ApsAd apsAd) {
        adCallback = (MediationRewardedAdCallback) loadCallback.onSuccess(this);
    }

    public void onAdOpen(ApsAd apsAd) {
        if (adCallback != null) {
            adCallback.onAdOpened();
        }
    }

    public void onImpressionFired(ApsAd apsAd) {
        if (adCallback != null) {
            // Impressions are reported on the main thread.
            new Handler(Looper.getMainLooper()).post(adCallback::reportAdImpression);
        }
    }

    public void onVideoCompleted(ApsAd apsAd) {
        if (adCallback != null) {
            // The reward is reported before the video-complete event.
            adCallback.onUserEarnedReward();
            adCallback.onVideoComplete();
        }
    }
}
