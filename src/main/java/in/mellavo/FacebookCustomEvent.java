/*
 * Fills a mediation banner slot with a Facebook Audience Network banner. requestBannerAd creates
 * an AdView for the placement id in serverParameter, using the height-50 size or the height-90
 * size on tablet layouts. The view sits in a holder inside the shared frame layout while it loads.
 * On success the view is detached and handed to mediation; on error mediation gets failure code 0.
 * Clicks are forwarded and impression logging is ignored. The holder is built from the static
 * activity set by init, so init has to run first.
 */
package in.mellavo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import org.cocos2dx.javascript.AppActivity;

public class FacebookCustomEvent implements CustomEventBanner {

	/**
	 * Overwritten on every request, so onDestroy releases only the last one.
	 */
	private AdView adView;
	private static Activity activity;

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
	}

	public static void init(Activity act) {
		activity = act;
	}

	@Override
	public void requestBannerAd(Context context, final CustomEventBannerListener customEventBannerListener, String serverParameter, AdSize adSize,
			MediationAdRequest mediationAdRequest, Bundle extras) {

		com.facebook.ads.AdSize bannerHeight = com.facebook.ads.AdSize.BANNER_HEIGHT_50;
		Log.d("TripCross", "custom admob init facebook");

		// The tablet check uses the context passed by mediation, while the view itself is built
		// from AppActivity.getContext().
		if (Util.isTabletLayout(context)) {
			bannerHeight = com.facebook.ads.AdSize.BANNER_HEIGHT_90;
		}

		adView = new AdView(AppActivity.getContext(), serverParameter, bannerHeight);

		// add adview sequence
		final RelativeLayout relLayout = new RelativeLayout(activity);
		// The view stays in this bottom-centred holder while loading; the holder is removed
		// from the frame layout once the load succeeds or fails.
		final FrameLayout frameLayout = AdsGameSpecific.getFrameLayout();
		frameLayout.addView(relLayout);
		RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		relLayout.addView(adView, rparams);

		// now attach the listner for facebook
		com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener() {
			@Override
			public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
				Log.i("TripCross", "fb custom banner failed with errorcode -> " + adError);
				Log.d("TripCross", "FB custom onError: " + adError);
				frameLayout.removeView(relLayout);
				// Code 0 is reported regardless of adError.
				customEventBannerListener.onAdFailedToLoad(0);
			}

			@Override
			public void onAdLoaded(com.facebook.ads.Ad ad) {

				Log.d("TripCross", "FB custom onAdLoaded");
				// Android refuses to add a view that already has a parent, so the banner leaves
				// the holder before it is handed to mediation.
				ViewGroup parentViewGroup = (ViewGroup) adView.getParent();
				if (parentViewGroup != null) {
					parentViewGroup.removeView(adView);
				}
				frameLayout.removeView(relLayout);
				customEventBannerListener.onAdLoaded(adView);
			}

			@Override
			public void onAdClicked(com.facebook.ads.Ad ad) {
				Log.d("TripCross", "FB custom onAdClicked");
				customEventBannerListener.onAdClicked();
			}

			@Override
			public void onLoggingImpression(com.facebook.ads.Ad ad) {
				// Ad impression logged callback
			}
		};
		adView.setAdListener(adListener);
		adView.loadAd();
	}

}
