/* Stand-in for the AppLovin MAX SDK (com.applovin.mediation.ads.MaxInterstitialAd); see FullscreenAd.
   Not the real SDK. */
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd extends FullscreenAd {

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        super(adUnitId, activity);
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }
}
