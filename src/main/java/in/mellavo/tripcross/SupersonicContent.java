/*
 * Connects the game to the ironSource ad SDK for rewarded videos, interstitials and the offerwall.
 * The static get method builds an instance and registers it as the listener for all three ad
 * types. Static helpers start ads. Before a video is shown, the current screen and puzzle details
 * are stored in shared statics. The SDK callbacks read them for tracking and, once a video has
 * been both rewarded and closed, tell JavaScript to grant the reward.
 */
package in.mellavo.tripcross;

import android.app.Activity;
import android.util.Log;

import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import org.json.JSONObject;

public class SupersonicContent implements RewardedVideoListener, InterstitialListener, OfferwallListener {
    private String TRACK_CLASS = "SupersonicContent";
    /**
     * Holds the instance from the latest get call, which setupMediationAgent registers with the
     * SDK.
     */
    static SupersonicContent supersonicContent;
    public static String screenName = "";
    public static boolean completelyWatchedVideo = false;
    public static String puzzleInfo = "";
    private String mUserId;
    private String lastPlacementName;

    /**
     * Each call replaces the shared instance, so the SDK reports to whichever one was built last.
     * The static must be assigned before setupMediationAgent runs, or that method would register
     * null or a stale instance.
     */
    public static SupersonicContent get(Activity activity) {
        supersonicContent = new SupersonicContent();
        supersonicContent.activity = activity;
        setupMediationAgent();
        return supersonicContent;
    }

    /**
     * Needs an instance built through get, which sets the activity.
     */
    public void onResumeSupersonic(){
        IronSource.onResume(this.activity);
    }

    public void onPauseSupersonic(){
        IronSource.onPause(this.activity);
    }

    public static void setupMediationAgent(){
        // registers this instance for rewarded video, interstitial and offerwall events
        IronSource.setRewardedVideoListener(supersonicContent);
        IronSource.setInterstitialListener(supersonicContent);
        IronSource.setOfferwallListener(supersonicContent);
        // Requests the offerwall balance up front; with client-side callbacks enabled, the answer
        // comes back through onOfferwallAdCredited.
        IronSource.getOfferwallCredits();
        SupersonicConfig.getConfigObj().setClientSideCallbacks(true);

    }


    public static boolean isVideoAvailable(){
        Log.d("TripCross", "checking video availability");
        return IronSource.isRewardedVideoAvailable();
    }

    public  static boolean showVideo(String screen, String puzzleDetails){
        Log.d("TripCross", "showing video");

        // The details are saved so later callbacks can tag their counters. The watched flag is
        // cleared so a reward from an earlier video cannot carry over.
        screenName = screen;
        puzzleInfo = puzzleDetails;
        completelyWatchedVideo = false;
        // When no video is ready, nothing is shown and the caller gets false.
        if(isVideoAvailable()){
            Analytics.sendReport("Showing rewarded video");
            Log.i("TripCross", "Showing rewarded video");
            IronSource.showRewardedVideo();
            return true;
        }
        return false;
    }


    /**
     * Indicates that the Rewarded Video was displayed.
     */
    public void onRewardedVideoAdOpened() {
        Log.d("TripCross", "Video add details"+screenName + puzzleInfo);
        Track.trackCounter("ad_tracking", "w2e", "show", screenName, Util.isOnline() + "", "ironsource", puzzleInfo, "", "");

    }

    /**
     * Indicates that the Rewarded Video was closed.
     */
    public void onRewardedVideoAdClosed() {
        Track.trackCounter("ad_tracking", "w2e", "closed", screenName, Util.isOnline() + "", "ironsource", puzzleInfo, "", "");

        // The reward is granted only on close, and only if onRewardedVideoAdRewarded set the flag
        // during this showing; JavaScript receives an empty JSON object.
        if(completelyWatchedVideo){
            JSONObject obj = new JSONObject();
            Util.sendJSCallBack("adsObj.grantVideoReward", obj.toString());
        }
    }

    /**
     * Indicates that the availability of rewarded videos changed.
     */
    public void onRewardedVideoAvailabilityChanged(boolean b) {
    }

    /**
     * The Rewarded Video experience ended, the user will continue to the game
     */
    public void onRewardedVideoAdEnded() {
        Log.d("TripCross", "Video has ended");
    }

    /**
     * The user completed to watch the video, and should be rewarded.
     */
    public void onRewardedVideoAdRewarded(Placement placement) {
        Log.d("TripCross", "screen name = "+screenName);
        // Only marks completion; the grant waits for the close callback.
        completelyWatchedVideo = true;
    }

    /**
     * Called when Video start playing
     */
    public void onRewardedVideoAdStarted() {

    }


    /**
     * Indicates that an Rewarded Video failed to show.
     */
    public void onRewardedVideoAdShowFailed(IronSourceError error) {
        Log.d("TripCross", "Video add failed "+error.toString());
        Track.trackCounter("ad_tracking", "w2e", "fail", screenName, Util.isOnline() + "", "ironsource", puzzleInfo, "", "");
    }

    /**
     * Invoked when the video ad was clicked.
     */
    public void onRewardedVideoAdClicked(Placement placement) {}


    //interstitials
    @Override
    public void onInterstitialAdReady() {
        Log.d("TripCross", "Interstitial Ready");
    }

    @Override
    public void onInterstitialAdLoadFailed(IronSourceError error) {
        // Requests another interstitial straight after a failed load.
        IronSource.loadInterstitial();
    }

    @Override
    public void onInterstitialAdOpened() {

    }

    @Override
    public void onInterstitialAdClosed() {
        // Preloads the next interstitial. Interstitial and offerwall counters take their details
        // from Ads, not from the fields set by showVideo.
        IronSource.loadInterstitial();
        Track.trackCounter("ad_tracking", "interstitial", "closed", Ads.screen, Util.isOnline() + "", "ironsource", Ads.puzzleInfo, "", "");
    }

    @Override
    public void onInterstitialAdShowSucceeded() {

    }

    @Override
    public void onInterstitialAdShowFailed(IronSourceError error) {
        Track.trackCounter("ad_tracking", "interstitial", "fail", Ads.screen, Util.isOnline() + "", "ironsource", Ads.puzzleInfo, "", "");
    }

    @Override
    public void onInterstitialAdClicked() {
        Track.trackCounter("ad_tracking", "interstitial", "click", Ads.screen, Util.isOnline() + "", "ironsource", Ads.puzzleInfo, "", "");
    }


    //offerwall
    @Override
    public void onOfferwallAvailable(boolean b) {

    }

    @Override
    public void onOfferwallOpened() {
        // Refreshes the balance when the offerwall opens or fails to show.
        IronSource.getOfferwallCredits();
        Log.d("TripCross", "Opened offer");
    }

    @Override
    public void onOfferwallShowFailed(IronSourceError error) {
        IronSource.getOfferwallCredits();
        Track.trackCounter("ad_tracking", "offerwall", "fail", Ads.screen, Util.isOnline() + "", "ironsource", Ads.puzzleInfo, "", "");
    }

    @Override
    public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean b2) {
        Log.d("Credits for offerwall", totalCredits+" "+credits+" "+b2);
        // The running total, not the increment, is sent as a decimal string. Returning true
        // acknowledges the credits to the SDK.
        Util.sendJSCallBack("adsObj.updateIronsourceCash", ""+totalCredits);
        return true;
    }
    @Override
    public void onGetOfferwallCreditsFailed(IronSourceError error) {
    }

    @Override
    public void onOfferwallClosed() {
        Track.trackCounter("ad_tracking", "offerwall", "close", Ads.screen, Util.isOnline() + "", "ironsource", Ads.puzzleInfo, "", "");
    }

    public void showOfferwall(){
        IronSource.showOfferwall();
    }

    public static boolean isOfferwallAvailable(){
        return IronSource.isOfferwallAvailable();
    }

    /**
     * Set by get; used by the resume and pause forwarding.
     */
    private Activity activity;

}
