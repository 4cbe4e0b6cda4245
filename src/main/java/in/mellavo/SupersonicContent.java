package in.mellavo;

import android.app.Activity;
import android.util.Log;

import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import in.mellavo.common.Ads;
import in.mellavo.common.Analytics;
import in.mellavo.common.Track;

import org.json.JSONObject;

/**
 * Receives IronSource rewarded video, interstitial and offerwall callbacks and forwards them to
 * tracking counters and JS callbacks.
 */
public class SupersonicContent implements RewardedVideoListener, InterstitialListener, OfferwallListener {

	/**
	 * Latest instance, registered with IronSource as the listener for all three ad types.
	 */
	static SupersonicContent supersonicContent;
	private String TRACK_CLASS = "SupersonicContent";
	/**
	 * screenName and puzzleInfo are set by showVideo and read by the rewarded-video callbacks.
	 * Interstitial and offerwall callbacks use Ads.screen and Ads.puzzleInfo instead.
	 */
	public static String screenName = "";
	public static boolean completelyWatchedVideo = false;
	public static String puzzleInfo = "";
	private Activity activity;
	private String lastPlacementName;
	private String mUserId;

	/**
	 * Every call builds a new instance and registers it, replacing the previous listener and
	 * instance.
	 */
	public static SupersonicContent get(Activity act) {
		supersonicContent = new SupersonicContent();
		supersonicContent.activity = act;
		supersonicContent.setupMediationAgent();
		return supersonicContent;
	}

	/**
	 * Must run after supersonicContent is assigned, since it registers that static field. The
	 * credits query reports back through onOfferwallAdCredited or onGetOfferwallCreditsFailed.
	 */
	public static void setupMediationAgent() {
		IronSource.setRewardedVideoListener(supersonicContent);
		IronSource.setInterstitialListener(supersonicContent);
		IronSource.setOfferwallListener(supersonicContent);

		IronSource.getOfferwallCredits();

		SupersonicConfig.getConfigObj().setClientSideCallbacks(true);
	}

	public static boolean isVideoAvailable() {
		Log.d("TripCross", "checking video availability");
		return IronSource.isRewardedVideoAvailable();
	}

	/**
	 * Screen, puzzle details and the watched flag are updated even when no video is available. The
	 * method returns false without showing anything in that case.
	 */
	public static boolean showVideo(String screen, String puzzleDetails) {
		Log.d("TripCross", "showing video");
		screenName = screen;
		puzzleInfo = puzzleDetails;
		completelyWatchedVideo = false;
		if (isVideoAvailable()) {
			Analytics.sendReport("Showing rewarded video");
			Log.i("TripCross", "Showing rewarded video");
			IronSource.showRewardedVideo();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Forwards lifecycle events to IronSource using the activity passed to get.
	 */
	public void onResumeSupersonic() {
		IronSource.onResume(activity);
	}

	public void onPauseSupersonic() {
		IronSource.onPause(activity);
	}

	// SUPERSONIC AD CALLBACKS

	/**
	 * Invoked when the video ad starts playing.
	 */
	@Override
	public void onRewardedVideoAdOpened() {
		// Values come from the most recent showVideo call.
		Log.d("TripCross", "Video add details" + screenName + puzzleInfo);
		Track.trackCounter("ad_tracking", "w2e", "show", screenName, Util.isOnline() + "",
				"ironsource", puzzleInfo, "", "");
	}

	/**
	 * Invoked when the video ad closes.
	 */
	@Override
	public void onRewardedVideoAdClosed() {
		Track.trackCounter("ad_tracking", "w2e", "closed", screenName, Util.isOnline() + "",
				"ironsource", puzzleInfo, "", "");
	}

	@Override
	public void onRewardedVideoAvailabilityChanged(boolean status) {
		// either true if a rewarded video is available or false if no rewarded
		// video is available.
	}

	/**
	 * Invoked when the video ad starts playing.
	 **/
	public void onRewardedVideoAdStarted() {

	}

	/**
	 * Invoked when the video ad finishes playing.
	 **/
	public void onRewardedVideoAdEnded() {
		// Both this and onRewardedVideoAdRewarded set the watched flag and send grantVideoReward.
		// When both fire for one video, the JS handler is called twice.
		Log.d("TripCross", "Video has ended");
		// if video has been watched completely.
		completelyWatchedVideo = true;

		// send jscallback
		JSONObject jObj = new JSONObject();
		// The payload is an empty JSON object, "{}".
		Util.sendJSCallBack("adsObj.grantVideoReward", jObj.toString());
	}

	/**
	 * Invoked when the ad completes and user would like to receive a reward.
	 * 
	 * @param placement
	 *            An object that contains the ad's placement data.
	 */
	public void onRewardedVideoAdRewarded(Placement placement) {
		// Placement data is not read; the reward is granted the same way for every placement.
		Log.d("TripCross", "screen name = " + screenName);
		completelyWatchedVideo = true;
		
		// send jscallback
				JSONObject jObj = new JSONObject();
				Util.sendJSCallBack("adsObj.grantVideoReward", jObj.toString());
	}
	

	/**
	 * Invoked when an Ad failed to display.
	 * 
	 * @param error
	 *            - The ironSourceError object represnts the reason of failure
	 */
	public void onRewardedVideoAdShowFailed(IronSourceError error) {
		Log.d("TripCross", "Video add failed " + error.toString());
		Track.trackCounter("ad_tracking", "w2e", "fail", screenName, Util.isOnline() + "",
				"ironsource", puzzleInfo, "", "");
	}

	@Override
	public void onRewardedVideoAdClicked(Placement placement) {
	}

	/**
	 * Called each time an Interstitial ad is successfully downloaded
	 */
	@Override
	public void onInterstitialAdReady() {
		Log.d("TripCross", "Interstitial Ready");
	}

	/**
	 * Called if an ad request failed to fill. Reason for the failure is
	 * available through ironSourceError.
	 */
	@Override
	public void onInterstitialAdLoadFailed(IronSourceError error) {
		// A failed load triggers another load immediately, with no delay or limit here.
		IronSource.loadInterstitial();
	}

	/**
	 * Called when an Interstitial ad is opened
	 */
	@Override
	public void onInterstitialAdOpened() {

	}

	/**
	 * Called right after an Interstitial ad is dismissed
	 */
	@Override
	public void onInterstitialAdClosed() {
		// The next interstitial is loaded as soon as one closes.
		IronSource.loadInterstitial();
		Track.trackCounter("ad_tracking", "interstitial", "closed", Ads.screen,
				Util.isOnline() + "", "ironsource", Ads.puzzleInfo, "", "");
	}

	/**
	 * Called before interstitial is about to show successfully
	 */
	@Override
	public void onInterstitialAdShowSucceeded() {

	}

	/**
	 * Called when an interstitial fails to show
	 */
	@Override
	public void onInterstitialAdShowFailed(IronSourceError error) {
		Track.trackCounter("ad_tracking", "interstitial", "fail", Ads.screen,
				Util.isOnline() + "", "ironsource", Ads.puzzleInfo, "", "");
	}

	/**
	 * Called by the Mediation SDK when the ad was clicked
	 */
	@Override
	public void onInterstitialAdClicked() {
		Track.trackCounter("ad_tracking", "interstitial", "click", Ads.screen,
				Util.isOnline() + "", "ironsource", Ads.puzzleInfo, "", "");
	}

	// OFFER WALL
	/**
	 * Invoked when there is a change in the Offerwall availability status.
	 **/
	@Override
	public void onOfferwallAvailable(boolean status) {

	}

	/**
	 * Invoked when the ‘Offerwall’ is opened.
	 **/
	@Override
	public void onOfferwallOpened() {
		// Credits are refreshed when the offerwall opens and again when it fails to show.
		IronSource.getOfferwallCredits();
		Log.d("TripCross", "Opened offer");
	}

	/**
	 * Invoked when the Offerwall fails to show
	 * 
	 * @param error
	 *            - An object which represents the reason of 'showOfferwall'
	 *            failure.
	 */
	public void onOfferwallShowFailed(IronSourceError error) {
		IronSource.getOfferwallCredits();
		Track.trackCounter("ad_tracking", "offerwall", "fail", Ads.screen,
				Util.isOnline() + "", "ironsource", Ads.puzzleInfo, "", "");
	}

	/**
	 * Invoked each time the user completes an offer.
	 * 
	 * @param credits
	 *            - Number of credits the user has earned.
	 * @param totalCredits
	 *            - The total number of credits available for the user.
	 * @param totalCreditsFlag
	 *            - Whether 'credits' equals 'totalCredits' because the exact
	 *            amount since the last event is unknown.
	 */
	@Override
	public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
		Log.d("Credits for offerwall", totalCredits + " " + credits + " " + totalCreditsFlag);
		// JS receives totalCredits, not the per-offer credits. Returning true acknowledges the
		// credit to the SDK.
		Util.sendJSCallBack("adsObj.updateIronsourceCash", "" + totalCredits);
		return true;
	}

	/**
	 * Invoked when the method 'getOfferwallCredits' fails to retrieve the
	 * user's credit balance info.
	 * 
	 * @param error
	 *            - An object which represents the reason of
	 *            'getOfferwallCredits' failure.
	 */
	public void onGetOfferwallCreditsFailed(IronSourceError error) {

	}

	/**
	 * Invoked when the user is about to return to the application after closing
	 * the ‘Offerwall’.
	 **/
	@Override
	public void onOfferwallClosed() {

		Track.trackCounter("ad_tracking", "offerwall", "close", Ads.screen,
				Util.isOnline() + "", "ironsource", Ads.puzzleInfo, "", "");

		// send jscallback to enable music
		JSONObject jObj = new JSONObject();
		Util.sendJSCallBack("utilObj.resumeMusic", jObj.toString());
	}

	public void showOfferwall() {
		IronSource.showOfferwall();
	}

	public static boolean isOfferwallAvailable() {
		return IronSource.isOfferwallAvailable();
	}

}
