/* Stand-in for the AppLovin MAX SDK: the load step shared by MaxAdView, MaxInterstitialAd and
   MaxRewardedAd. A load is answered on the main looper: an ad from the one network the stand-in has,
   or an error for an empty ad unit id or no network. Not the real SDK. */
package com.applovin.mediation.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxMediatedNetworkInfo;
import com.applovin.mediation.MaxNetworkResponseInfo;

import java.util.ArrayList;
import java.util.List;

final class StandInAds {

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Null when the load can be served, else why it fails. */
    static MaxError loadError(Context context, String adUnitId) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            return new MaxError(-5603, "Invalid ad unit ID: \"" + adUnitId + "\"");
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return new MaxError(-1009, "No network connection available");
        }
        return null;
    }

    /** The ad a load started at startMs (uptime) got. */
    static MaxAd ad(String adUnitId, String placement, long startMs) {
        long latency = SystemClock.uptimeMillis() - startMs;
        List<MaxNetworkResponseInfo> responses = new ArrayList<>();
        responses.add(new MaxNetworkResponseInfo(MaxNetworkResponseInfo.AdLoadState.AD_LOADED,
                new MaxMediatedNetworkInfo("AppLovin"), new Bundle(), latency));
        return new MaxAd(adUnitId, placement, new MaxAdWaterfallInfo("Default Waterfall", "Control", latency, responses));
    }
}
