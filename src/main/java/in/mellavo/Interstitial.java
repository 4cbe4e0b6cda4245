/*
 * Caches one AdMob interstitial per ad unit id in static maps, with a matching availability flag,
 * behind one shared instance tied to an activity. initAdMobInterstitial creates, loads and
 * registers an ad once per id. Its listener marks the ad available on load, clears the flag and
 * asks for a reload on close, and counts failures. requestNewAdMobInterstitial reloads a cached ad
 * that is not loaded or creates a missing one, but holds off after repeated failures. All ad work
 * is posted to the activity's UI thread.
 */
package in.mellavo;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import in.mellavo.common.Analytics;
import in.mellavo.common.Track;

import java.util.HashMap;

public class Interstitial {
	// interstitial
	private static HashMap<String, InterstitialAd> adMobInterstitialsMap = new HashMap<String, InterstitialAd>();
	/**
	 * True after a load and false at creation and after a close; there is no entry for ids never
	 * initialised.
	 */
	private static HashMap<String, Boolean> adMobInterstitialAvail = new HashMap<String, Boolean>();

	private static Interstitial interstitialObj = null;
	private Activity activity = null;

	// constants
	private static int MAX_INTERSTITIAL_FAIL = 3;

	// interstitials
	private static int interstitialLoadFail = 0;
	/**
	 * Set on each failure from Util.getCurrentTimestamp(), cut to int.
	 */
	private static int interstitialLastFailTime = 0;

	public static Interstitial get(Activity activity) {
		// An existing instance keeps its first activity; the one passed here is used only when a
		// new instance is built.
		if (interstitialObj == null || interstitialObj.activity == null) {
			interstitialObj = new Interstitial();
			interstitialObj.activity = activity;
		}
		return interstitialObj;
	}

	public void initAdMobInterstitial(final String adId) {
		// create new adMobInterstitial if not already created in cache
		if (!adMobInterstitialsMap.containsKey(adId)) {
			// admob interstitial init

			activity.runOnUiThread(new Runnable() {
				public void run() {
					try {
						InterstitialAd admobInterstitial = new InterstitialAd(activity);
						admobInterstitial.setAdUnitId(adId);
						AdRequest.Builder builder = new AdRequest.Builder();
						admobInterstitial.loadAd(builder.build());
						Track.trackCounter("ad_tracking", "interstitial", "Requested", "", "", "admob", Util.isOnline() + "", "", "");

						// interstitial ad's listener
						admobInterstitial.setAdListener(new AdListener() {
							@Override
							public void onAdClosed() {
								Track.trackCounter("ad_tracking", "interstitial", "closed", "", "", "admob", Util.isOnline() + "", "", "");
								Analytics.sendReport("Closing Intestitial Ads");
								adMobInterstitialAvail.put(adId, false);
								requestNewAdMobInterstitial(adId);
							}

							@Override
							public void onAdLoaded() {
								Log.i("TripCross", "interstitial ad:: ad loaded ready to be displayed");
								// The failure count is shared by all ad ids, so a load of any id
								// resets it.
								interstitialLoadFail = 0;
								Track.trackCounter("ad_tracking", "interstitial", "pulled", "", "", "admob", Util.isOnline() + "", "", "");
								Analytics.sendReport("Loading Intestitial Ads");
								adMobInterstitialAvail.put(adId, true);
							}

							@Override
							public void onAdFailedToLoad(int errorCode) {
								super.onAdFailedToLoad(errorCode);
								Track.trackCounter("ad_tracking", "interstitial", "failed", "", "", "admob", "error", "", "");
								Analytics.sendReport("Failed to load Intestitial Ads");
								// Only a successful load resets this count.
								interstitialLoadFail++;
								interstitialLastFailTime = (int) Util.getCurrentTimestamp();
							}
						});
						adMobInterstitialsMap.put(adId, admobInterstitial);
						adMobInterstitialAvail.put(adId, false);
					} catch (Exception e) {
						Analytics.logException(e);
					}
				}
			});

		}
	}

	public void requestNewAdMobInterstitial(final String adId) {

		Log.i("TripCross", "New Admob interstitial request");
		// With MAX_INTERSTITIAL_FAIL at 3, once three loads have failed with no success between
		// them, requests within 120 timestamp units of the last failure are dropped. For example,
		// with the last failure at 1000, a call at 1100 returns early (difference 100) and a call
		// at 1130 goes ahead.
		if (interstitialLoadFail >= MAX_INTERSTITIAL_FAIL) {
			int curTimeStamp = (int) Util.getCurrentTimestamp();
			if (curTimeStamp - interstitialLastFailTime < 120) {
				return;
			}
		}
		Analytics.sendReport("Requesting Intestitial Ads");
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// For a cached ad that is already loaded the else branch runs, and
				// initAdMobInterstitial returns without doing anything because the id is already
				// present.
				if (adMobInterstitialsMap.containsKey(adId) && !adMobInterstitialsMap.get(adId).isLoaded()) {

					AdRequest adRequest = new AdRequest.Builder().build();
					Log.i("TripCross", "New Admob interstitial request - load ad");
					adMobInterstitialsMap.get(adId).loadAd(adRequest);
					Track.trackCounter("ad_tracking", "interstitial", "requested", "", "", "admob", Util.isOnline() + "", "", "");
				} else {
					initAdMobInterstitial(adId);
				}
			}
		});
	}

	public boolean isAdMobInterstitialAvail(String adId) {
		// The flag is true only after a load that no close has yet followed; failed reloads leave
		// it unchanged.
		if (adMobInterstitialsMap.containsKey(adId) && adMobInterstitialAvail.containsKey(adId) && adMobInterstitialAvail.get(adId)) {
			return true;
		} else {
			return false;
		}
	}

	public void displayAdMobInterstitial(final String adId, final String source) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					Log.i("TripCross", "Showing admob ad");
					Track.trackCounter("ad_tracking", "interstitial", "view", source, "",	"admob", Util.isOnline() + "", "", "");
					Analytics.sendReport("Displaying Interstitial Ads");
					// The availability flag is not checked here. For an id never initialised, get
					// returns null, the exception is caught, and the ad is created for the next
					// attempt.
					adMobInterstitialsMap.get(adId).show();
				} catch (Exception e) {
					Analytics.logException(e);
					initAdMobInterstitial(adId);
				}
			}
		});
	}

}
