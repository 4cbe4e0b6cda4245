/*
 * Fills a mediation banner slot with an AdMob banner. requestBannerAd builds a smart-banner AdView
 * and parks it in a bottom-centred holder inside the shared game frame layout. It then loads the
 * view with the ad unit id that mediation passes as serverParameter. When the load ends the holder
 * is removed: on success the detached view goes to the mediation listener, and on failure the
 * listener gets error code 0. The holder is built from the static activity stored by init, so init
 * has to run before any request.
 */
package in.mellavo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import org.cocos2dx.javascript.AppActivity;

public class AdmobCustomEvent implements CustomEventBanner {

	/**
	 * Replaced on every request, so onDestroy releases only the most recently requested view.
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
		Log.d("TripCross", "custom admob init");
	}

	@Override
	public void requestBannerAd(Context context, final CustomEventBannerListener customEventBannerListener, String serverParameter, AdSize adSize,
			MediationAdRequest mediationAdRequest, Bundle extras) {

		// Always a smart banner; the adSize that mediation passes in is not used.
		com.google.android.gms.ads.AdSize bannerHeight = AdSize.SMART_BANNER;

		// actual ad-mob part
		adView = new AdView(AppActivity.getContext());
		adView.setAdSize(bannerHeight);
		Log.d("TripCross", "custom admob init final");

		final RelativeLayout relLayout = new RelativeLayout(activity);
		final FrameLayout frameLayout = AdsGameSpecific.getFrameLayout();
		frameLayout.addView(relLayout);
		RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		relLayout.addView(adView, rparams);
		
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				Log.i("TripCross", "admob custom banner failed with errorcode -> " + errorCode);
				super.onAdFailedToLoad(errorCode);
				frameLayout.removeView(relLayout);
				// Failure is reported with code 0 whatever errorCode AdMob gave.
				customEventBannerListener.onAdFailedToLoad(0);
				Log.d("TripCross", "admobs ban failed");
			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
				Log.e("TripCross", "admobs ban custom open");
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				Log.d("TripCross", "admobs ban custom onAdLoaded");
				// Android refuses to add a view that already has a parent, so the banner is pulled
				// out of the holder before mediation gets it; the empty holder is then dropped
				// from the frame layout.
				ViewGroup parentViewGroup = (ViewGroup) adView.getParent();
				if (parentViewGroup != null) {
					parentViewGroup.removeView(adView);
				}
				frameLayout.removeView(relLayout);
				customEventBannerListener.onAdLoaded(adView);
			}

		});

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.setAdUnitId(serverParameter);
		adView.loadAd(adRequest);
		
	}

}
