/*
 * Serves Amazon banner ads to a mediation SDK through its custom-event banner interface. `init`
 * must run first, because the banner layout is built from the static activity rather than the
 * context passed to `requestBannerAd`. Each request sets the app key, reuses one 320x50 layout,
 * relays Amazon listener events to the mediation listener, and loads with an "ec" targeting value
 * taken from `Game`. `onDestroy` destroys and clears the layouts.
 */
package in.mellavo.tripcross.amzn;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import in.mellavo.tripcross.Game;

public class AmazonAdsCustomEvent implements CustomEventBanner {
    private String TRACK_CLASS = "AmazonAdsCustomEvent";

    private AdLayout amazonBannerAdLayout;
    private AdLayout amazonInterstitialAdLayout;
    /**
     * Static, so it is shared by every instance and stays null until `init` is called.
     */
    private static Activity activity;
    private Game game;

    public static void init(Activity activityx) {
        activity = activityx;
    }

    /**
     * Builds the layout only on the first call and returns the same one afterwards. Its layout
     * params fill the width, wrap the height and sit at the bottom centre of a `FrameLayout`
     * parent.
     */
    private AdLayout getBannerAdLayout(Activity activity) {
        if (amazonBannerAdLayout == null) {
            amazonBannerAdLayout = new AdLayout(activity, AdSize.SIZE_320x50);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER);
            amazonBannerAdLayout.setLayoutParams(params);
        }
        return amazonBannerAdLayout;
    }

    @Override
    public void onDestroy() {
        if (amazonBannerAdLayout != null) {
            amazonBannerAdLayout.destroy();
            // Clearing the field lets a later request build a fresh layout instead of reusing a
            // destroyed one.
            amazonBannerAdLayout = null;
        }
        if (amazonInterstitialAdLayout != null) {
            amazonInterstitialAdLayout.destroy();
            amazonInterstitialAdLayout = null;
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void requestBannerAd(Context context, final CustomEventBannerListener listener, String event, com.google.android.gms.ads.AdSize adSize, MediationAdRequest mediationAdRequest, Bundle bundle) {
        // The event string from the mediation call is used directly as the Amazon app key.
        AdRegistration.setAppKey(event);

        AdRegistration.enableTesting(false);
        AdRegistration.enableLogging(true);
        final AdLayout adLayout = getBannerAdLayout(activity);
        adLayout.setListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad, AdProperties adProperties) {
                listener.onAdLoaded(adLayout);
            }

            @Override
            public void onAdFailedToLoad(Ad ad, AdError adError) {
                // Every Amazon error is reported as code 0, so its details are not passed on.
                listener.onAdFailedToLoad(0);
            }

            @Override
            public void onAdExpanded(Ad ad) {
                // An expanded ad is reported as a click, while both dismiss and collapse are
                // reported as closed.
                listener.onAdClicked();
            }

            @Override
            public void onAdDismissed(Ad ad) {
                listener.onAdClosed();
            }

            @Override
            public void onAdCollapsed(Ad ad) {
                listener.onAdClosed();
            }
        });
        // If this block throws, the exception is logged and the listener gets a failure
        // callback.
        try {
            game = Game.get();
            AdTargetingOptions adTargetingOptions = new AdTargetingOptions();
            // The banner value is scaled by a million and truncated to an int. For example, 0.25
            // becomes "250000" and 0.0000015 becomes "1".
            adTargetingOptions.setAdvancedOption("ec", String.valueOf((int) (game.getAmazonBannerEcp() * 1000000)));
            adLayout.loadAd(adTargetingOptions);
        } catch (Exception e) {
            Crashlytics.logException(e);
            listener.onAdFailedToLoad(0);
        }
    }
}
