/*
 * Fills a mediation banner slot with an Amazon 320x50 banner. requestBannerAd registers
 * serverParameter as the Amazon app key, records a "requested" tracking event and reuses a lazily
 * built AdLayout. A listener on that layout turns Amazon events into mediation callbacks and
 * tracking counters. The layout lives per instance until onDestroy destroys and clears it, and the
 * next request then builds a fresh one. The layout is created against the static activity that
 * init stores, so init has to run first.
 */
package in.mellavo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import in.mellavo.common.Ads;
import in.mellavo.common.Track;

public class AmazonAdsCustomEvent implements CustomEventBanner {

	private String TRACK_CLASS = "AmazonAdsCustomEvent";
	private static Activity activity;
	private static Game game;
	private AdLayout amazonBannerAdLayout;
	private AdLayout amazonInterstitialAdLayout;

	public static void init(Activity act) {
		activity = act;
		try {
			// Any exception from Game.get() is swallowed, which leaves game null.
			game = Game.get();
		} catch (Exception e) {
		}
	}

	private AdLayout getBannerAdLayout(Activity a) {
		if (amazonBannerAdLayout == null) {
			// Built once and reused by later requests; the full-width, bottom-centred params take
			// effect when it sits in a FrameLayout.
			amazonBannerAdLayout = new AdLayout(a, com.amazon.device.ads.AdSize.SIZE_320x50);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			amazonBannerAdLayout.setLayoutParams(params);
		}
		return amazonBannerAdLayout;
	}

	@Override
	public void onDestroy() {
		if (amazonBannerAdLayout != null) {
			amazonBannerAdLayout.destroy();
			// Clearing the field makes getBannerAdLayout build a new layout rather than return a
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
	public void requestBannerAd(Context arg0, final CustomEventBannerListener customEventBannerListener, String serverParameter, com.google.android.gms.ads.AdSize adSize, MediationAdRequest mediationAdRequest, Bundle extras) {

		AdRegistration.setAppKey(serverParameter);
		AdRegistration.enableTesting(false);
		AdRegistration.enableLogging(true);

		// Read once for the "requested" event; the listener events read Ads.puzzleInfo and
		// Ads.screen only when they fire, so they can carry newer values.
		String puzz = Ads.puzzleInfo;

		Track.trackCounter("ad_tracking", "banner", "requested", Ads.screen, "" + Util.isOnline(), "amazon",
				puzz, "", "");

		// prepare layouts
		AdLayout adLayout = getBannerAdLayout(activity);

		// A new listener is attached on every request because the same layout object is reused
		// across requests.
		adLayout.setListener(new com.amazon.device.ads.AdListener() {
			@Override
			public void onAdCollapsed(Ad arg0) {
				customEventBannerListener.onAdClosed();
			}

			@Override
			public void onAdDismissed(Ad arg0) {
				customEventBannerListener.onAdClosed();
				Track.trackCounter("ad_tracking", "banner", "closed", Ads.screen, "" + Util.isOnline(), "amazon", Ads.puzzleInfo, "", "");
			}

			@Override
			public void onAdExpanded(Ad arg0) {
				// Expanding the ad is reported to mediation as a click.
				customEventBannerListener.onAdClicked();
			}

			@Override
			public void onAdFailedToLoad(Ad arg0, AdError error) {
				// Error code 0 is sent whatever the AdError holds.
				customEventBannerListener.onAdFailedToLoad(0);
				Track.trackCounter("ad_tracking", "banner", "fail", Ads.screen, "" + Util.isOnline(), "amazon", Ads.puzzleInfo, "", "");

			}

			@Override
			public void onAdLoaded(Ad arg0, AdProperties arg1) {
				// The reused layout itself is the view handed to mediation.
				customEventBannerListener.onAdLoaded(adLayout);
				Track.trackCounter("ad_tracking", "banner", "shown_from", Ads.screen, "" + Util.isOnline(), "amazon",
						Ads.puzzleInfo, "", "");

			}
		});

		AdTargetingOptions adOptions = new AdTargetingOptions();
		adLayout.loadAd(adOptions);
		return;
	}

}
