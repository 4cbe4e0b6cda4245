/* Stand-in for the ironSource mediation SDK (com.ironsource): only the members this project calls. Not the real SDK. */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

/**
 * Ads "load" and "show" by calling the registered listeners on the main thread. A rewarded video
 * loads as soon as its listener is set and again after each show; the offerwall becomes available
 * once its listener is set. There is no offerwall server, so no credits are ever earned.
 */
public final class IronSource {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static RewardedVideoListener rewardedVideoListener;
    private static InterstitialListener interstitialListener;
    private static OfferwallListener offerwallListener;
    private static boolean rewardedVideoAvailable;
    private static boolean offerwallAvailable;

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
        loadRewardedVideo();
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setOfferwallListener(OfferwallListener listener) {
        offerwallListener = listener;
        handler.post(() -> {
            offerwallAvailable = true;
            offerwallListener.onOfferwallAvailable(true);
        });
    }

    private static void loadRewardedVideo() {
        handler.post(() -> {
            rewardedVideoAvailable = true;
            rewardedVideoListener.onRewardedVideoAvailabilityChanged(true);
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    public static void showRewardedVideo() {
        RewardedVideoListener listener = rewardedVideoListener;
        if (!rewardedVideoAvailable) {
            listener.onRewardedVideoAdShowFailed(new IronSourceError(509, "No ads to show"));
            return;
        }
        rewardedVideoAvailable = false;
        listener.onRewardedVideoAvailabilityChanged(false);
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoAdStarted();
        handler.post(() -> {
            listener.onRewardedVideoAdEnded();
            listener.onRewardedVideoAdRewarded(new Placement());
            listener.onRewardedVideoAdClosed();
            loadRewardedVideo();
        });
    }

    public static void loadInterstitial() {
        handler.post(() -> interstitialListener.onInterstitialAdReady());
    }

    public static boolean isOfferwallAvailable() {
        return offerwallAvailable;
    }

    public static void showOfferwall() {
        if (!offerwallAvailable) {
            offerwallListener.onOfferwallShowFailed(new IronSourceError(509, "No ads to show"));
            return;
        }
        offerwallListener.onOfferwallOpened();
        handler.post(() -> offerwallListener.onOfferwallClosed());
    }

    /** Reports credits earned since the last call through onOfferwallAdCredited; there are none. */
    public static void getOfferwallCredits() {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
