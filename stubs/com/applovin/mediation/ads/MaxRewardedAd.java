/* Stand-in for the AppLovin MAX SDK (com.applovin.mediation.ads.MaxRewardedAd): one instance per ad
   unit id, working in the activity last passed to getInstance; between display and close the video
   starts, completes and rewards the user (see FullscreenAd). Not the real SDK. */
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends FullscreenAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId, activity);
            instances.put(adUnitId, ad);
        }
        ad.activity = activity;
        return ad;
    }

    private MaxRewardedAd(String adUnitId, Activity activity) {
        super(adUnitId, activity);
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    @Override
    void played(MaxAd ad) {
        post(() -> ((MaxRewardedAdListener) listener).onRewardedVideoStarted(ad));
        post(() -> ((MaxRewardedAdListener) listener).onRewardedVideoCompleted(ad));
        post(() -> ((MaxRewardedAdListener) listener).onUserRewarded(ad, new MaxReward()));
    }
}
