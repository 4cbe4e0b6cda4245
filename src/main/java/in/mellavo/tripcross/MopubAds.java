/*
 * Wraps the MoPub SDK to run rewarded videos on two ad units, two interstitials (a static one and
 * a rewarded-backfill one) and a bottom banner for the game's AppActivity. init stores the
 * activity and starts SDK initialization, which on first launch is put off until initDelayedMopub.
 * The init listener picks phone or tablet ad units, grants consent and builds the video listener,
 * interstitials and banner. It then sets isMopubSDKInitCompleted and, one second later, requests
 * the first videos and interstitials. The public load and show methods check that flag, post SDK
 * calls to the UI thread through activity.runOnUiThread, and report progress through Track
 * counters and Util.sendJSCallBack. All fields are static and shared, including screen and
 * puzzleInfo, which each show call overwrites.
 */
package in.mellavo.tripcross;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.GooglePlayServicesAdapterConfiguration;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.mobileads.MoPubView;

import java.util.HashMap;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;

public class MopubAds {
    /**
     * Set from Util.getCurrentTimestamp when a rewarded video starts; onRewardedVideoClosed
     * subtracts it from the current timestamp and compares the result with 5 and 20, so it uses
     * that timestamp's units.
     */
    public static long videoStartedTime = 0;
    /**
     * Reset to false when a video starts, set true by onRewardedVideoCompleted, and read when the
     * video closes to decide the reward.
     */
    public static boolean videoSeenCompletely = false;
    /**
     * Set true inside loadBanner's UI runnable as soon as a banner request is made, not when it
     * succeeds, and never reset; showBanner uses it to choose between a first load and only making
     * the view visible.
     */
    private static boolean isBannerLoaded = false;
    /**
     * Assigned only by a non-delayed init call, so init(act, false) must run before the delayed
     * path or any method that posts to the UI thread, builds views or reads SharedPreferences.
     */
    private static AppActivity activity;
    /**
     * Becomes true only after the placement strings and ad objects have been created in the init
     * listener; most load and show methods return early while it is false.
     */
    private static boolean isMopubSDKInitCompleted = false;


    /**
     * Created in initInterstitial on the interstitial ad unit; both interstitials share the
     * activity as listener, so callbacks tell them apart by comparing against these fields.
     */
    private static MoPubInterstitial mStaticInterstitial;
    private static MoPubInterstitial mVideoInterstitial;

    /**
     * Null until initBanner runs; loadBanner, showBanner and hideBanner test it before use.
     */
    private static MoPubView moPubView;
    public static PersonalInfoManager mPersonalInfoManager;


    /**
     * These ad unit strings stay null until the SDK init listener assigns the phone or tablet set.
     */
    private static String MOPUB_BANNER_PLACEMENT;
    private static String MOPUB_VIDEO_PLACEMENT_1;
    private static String MOPUB_VIDEO_PLACEMENT_2;
    private static String MOPUB_INTERSTITIAL_PLACEMENT;

    private static String MOPUB_RV_BACKFILL_PLACEMENT;

    private static MoPubRewardedVideoListener rewardedVideoListener;

    /**
     * Names of JavaScript expressions that Util.sendJSCallBack is given with a JSON string
     * payload.
     */
    private static String MOPUB_STATUS_CB = "mopubAdsObj.placementLoadStatus";
    private static String MOPUB_UPDATE_PLACEMENT_CB = "mopubAdsObj.updatePlacementStatus";

    /**
     * Placement kinds read by isVideoAvailable; 0 is also the type sent in the video load and
     * close callbacks.
     */
    public final static int PLACEMENT_REWARDED_VIDEO = 0;
    public final static int PLACEMENT_VIDEO_INTERSTITIAL = 1;
    public final static int PLACEMENT_STATIC_INTERSTITIAL = 2;
    public final static int PLACEMENT_RV_BACKFILL = 3;

    /**
     * Appended to every provider tracking label; it stays "_phone" until the init listener
     * overwrites it.
     */
    private static  String trackingSuffix = "_phone";

    /**
     * Overwritten by each show call and passed as the screen argument of later tracking calls,
     * including asynchronous listener callbacks, so events are attributed to the most recent show.
     */
    public static String screen = "";
    public static String puzzleInfo = "";

    /**
     * Filled by setImpressionLevelRevenueData and empty until then; adNetworkName is the value
     * passed as the network slot in most tracking calls.
     */
    public static String  adGroupId = "";
    public static String  adGroupName = "";
    public static String  adUnitName = "";
    public static String  adNetworkName = "";
    public static String  networkPlacementId ="";
    public static String  publisherRevenue = "";

    /**
     * Returns the stored activity, which is null until init has been called with isDelayedInit
     * false.
     */
    public static AppActivity getMopubActivity() {
        return activity;
    }

    /**
     * On a first launch, the non-delayed call only stores the activity and returns, and the SDK
     * starts later through initDelayedMopub calling init(activity, true). On other launches the
     * non-delayed call stores the activity and starts the SDK at once.
     */
    public static void init(AppActivity act, boolean isDelayedInit){
        if(!isDelayedInit) {
            activity = act;
        }

        if(Game.isFirstLaunch && !isDelayedInit) {
            Log.d("TripCross", "mopub log: returning init due to first launch");
            return;
        }

        Log.d("TripCross", "mopub log: continuing init");


        Log.d("TripCross", "mopub log: creating hashmap");
        // Extra settings for the Google Play Services mediation adapter, with "npa" set to "0".
        HashMap<String, String> admobConfig = new HashMap<>();
        Log.d("TripCross", "mopub log: created admob");
        admobConfig.put("npa", "0");

        Log.d("TripCross", "mopub log: adding configuration");
        // The SDK is initialized with the phone video ad unit on every device type; the
        // device-specific units are chosen later in the listener.
        SdkConfiguration sdkConfiguration =  new SdkConfiguration.Builder("YOUR_MOPUB_PHONE_VIDEO_AD_UNIT_ID_1")
                .withMediatedNetworkConfiguration(GooglePlayServicesAdapterConfiguration.class.getName(), admobConfig)
                .withLegitimateInterestAllowed(true)
                .build();
        Log.d("TripCross", "mopub log: calling initializeSdk");
        // Initialization is asynchronous; nothing else in this class is usable until the returned
        // listener's onInitializationFinished runs.
        MoPub.initializeSdk(activity, sdkConfiguration, initMopubSdkListener());

    }

    /**
     * Returns a fresh listener whose callback prepares all ad objects; it must run before any load
     * or show method does real work.
     */
    public static SdkInitializationListener initMopubSdkListener() {
        Log.d("TripCross", "mopub log: called initMopubSdkListener");
        return new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                Log.d("TripCross", "mopub log: Ad SDK initialization finished");
                // The placement strings and trackingSuffix must be set before initVideo,
                // initInterstitial and initBanner, because those read them when building the ad
                // objects.
                if(Util.isTablet()) {
                    MOPUB_VIDEO_PLACEMENT_1 = "YOUR_MOPUB_TABLET_VIDEO_AD_UNIT_ID_1";
                    MOPUB_VIDEO_PLACEMENT_2 = "YOUR_MOPUB_TABLET_VIDEO_AD_UNIT_ID_2";

                    MOPUB_BANNER_PLACEMENT = "YOUR_MOPUB_TABLET_BANNER_AD_UNIT_ID";
                    MOPUB_INTERSTITIAL_PLACEMENT = "YOUR_MOPUB_TABLET_INTERSTITIAL_AD_UNIT_ID";
                    MOPUB_RV_BACKFILL_PLACEMENT = "YOUR_MOPUB_TABLET_RV_BACKFILL_AD_UNIT_ID";
                    trackingSuffix = "_tablet";
                }
                else{
                    MOPUB_VIDEO_PLACEMENT_1 = "YOUR_MOPUB_PHONE_VIDEO_AD_UNIT_ID_1";
                    MOPUB_VIDEO_PLACEMENT_2 = "YOUR_MOPUB_PHONE_VIDEO_AD_UNIT_ID_2";

                    MOPUB_BANNER_PLACEMENT = "YOUR_MOPUB_PHONE_BANNER_AD_UNIT_ID";
                    MOPUB_INTERSTITIAL_PLACEMENT ="YOUR_MOPUB_PHONE_INTERSTITIAL_AD_UNIT_ID";
                    MOPUB_RV_BACKFILL_PLACEMENT = "YOUR_MOPUB_PHONE_RV_BACKFILL_AD_UNIT_ID";
                    trackingSuffix = "_phone";
                }

                grantMopubConsent();
                initVideo();
                initInterstitial();
                initBanner();
                // Set only after the ad objects exist, so the guarded load and show methods see
                // non-null interstitials and placement strings.
                isMopubSDKInitCompleted  = true;
                // The one-second task runs on the Timer's own thread; loadVideo and the
                // interstitial loads post their SDK requests to the UI thread themselves.
                Timer timer = new Timer();
                timer.schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        loadVideo();
                        loadStaticInterstitial();
                        loadVideoInterstitial();
                    }
                }, 1000);
            }

        };
    }

    /**
     * Grants consent only when the SDK cannot yet collect personal information and reports that
     * the consent dialog should be shown; in any other state consent is left unchanged.
     */
    public static void grantMopubConsent() {
        Log.d("TripCross", "mopub log: grantMopubConsent called");
        mPersonalInfoManager = MoPub.getPersonalInformationManager();
        mPersonalInfoManager.getConsentData();
        if (!MoPub.canCollectPersonalInformation()) {
            if (mPersonalInfoManager.shouldShowConsentDialog()) {
                mPersonalInfoManager.grantConsent();
            }
        }
    }

    /**
     * Runs on the UI thread and relies on the activity stored by an earlier init(act, false); it
     * does nothing unless Game.isFirstLaunch is still true, so it cannot restart a normal launch's
     * init.
     */
    public static void initDelayedMopub(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("TripCross", "mopub log: initDelayedMopub called");
                if(Game.isFirstLaunch) {
                    Log.d("TripCross", "mopub log: calling mopub init as delayed");
                    init(getMopubActivity(), true);
                }
            }
        }) ;

    }

    /**
     * One listener serves both rewarded video units and is registered with the SDK, which routes
     * callbacks by adUnitId.
     */
    public static void initVideo() {
        rewardedVideoListener = new MoPubRewardedVideoListener() {
            @Override
            public void onRewardedVideoStarted(@NonNull String adUnitId) {
                // The flag is reset and "video_completely_watched" is stored as false in
                // "videoGrantPrefs" at each start, so a previous video's completion cannot carry
                // over to this one.
                videoSeenCompletely = false;
                videoStartedTime = Util.getCurrentTimestamp();
                SharedPreferences sp = activity.getSharedPreferences("videoGrantPrefs", Context.MODE_PRIVATE);
                sp.edit().putBoolean("video_completely_watched", false).apply();
                Log.d("TripCross", "mopub log: video: started, video seen completely: " + videoSeenCompletely);
                AppActivity.incActionsForML(5);
                Analytics.triggerAdsAdjustEvents("YOUR_ADJUST_EVENT_TOKEN");
                Track.trackCounter("ad_tracking", "w2e", "view", screen, "" + Util.isOnline(), getVideoProviderTracking(adUnitId), adNetworkName, "", "");

            }

            @Override
            public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
                boolean isVideoLoaded = MoPubRewardedVideos.hasRewardedVideo(adUnitId);
                String suffix = "load";
                if(!isVideoLoaded) { // should never occur in onRewardedVideoLoadSuccess, just to be safe
                    suffix = "load_s_fail";
                }
                Track.trackCounter("ad_tracking", "w2e", suffix, screen, "" + Util.isOnline(), getVideoProviderTracking(adUnitId), adNetworkName, "", "");


                Log.d("TripCross", "mopub log: video: load success " + getVideoProviderTracking(adUnitId) + " is available " + isVideoLoaded);
                // Type 0 is the rewarded video placement, and the ad unit index comes from
                // getVideoPlacement: 0 for the first unit, 1 for any other.
                sendLoadStatusCb(true, 0, getVideoPlacement(adUnitId));
            }

            @Override
            public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
                Log.d("TripCross", "mopub log: video: load failure, " + errorCode.toString());
                // On a load failure the error's integer code goes in the slot that other events
                // use for the network name.
                Track.trackCounter("ad_tracking", "w2e", "load_fail", screen, "" + Util.isOnline(), getVideoProviderTracking(adUnitId), "" + errorCode.getIntCode(), "", "");
                sendLoadStatusCb(false, 0, getVideoPlacement(adUnitId));
            }

            @Override
            public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
                Log.d("TripCross", "mopub log: video: playback error," + errorCode.toString());
                Track.trackCounter("ad_tracking", "w2e", "view_fail", screen, "" + Util.isOnline(), getVideoProviderTracking(adUnitId), adNetworkName, "", "");
            }

            @Override
            public void onRewardedVideoClosed(@NonNull String adUnitId) {
                Log.d("TripCross", "mopub log: video: video closed, "+ (Util.getCurrentTimestamp() - videoStartedTime));
                // Reward rule: a completed video needs at least 5 units of duration, otherwise at
                // least 20. For example, completed at 7 grants, completed at 3 does not, not
                // completed at 12 does not, and not completed at 25 grants.
                long durationSinceStart = Util.getCurrentTimestamp() - videoStartedTime;
                if((videoSeenCompletely && durationSinceStart >= 5) || (durationSinceStart >= 20)){
                    Log.d("TripCross", "mopub log: video: video seen completely, so granting reward");
                    Util.sendJSCallBack("adsObj.grantVideoReward", new JSONObject().toString());
                }
                // After each close, reports how many of the two units (0 to 2) have no video
                // ready, then reloads; loadVideo requests only the empty units.
                int count = checkVideosToLoadCount();
                updatePlacementStatusCb(true, 0, count);
                loadVideo();
                Track.trackCounter("ad_tracking", "w2e", "close", screen, "" + Util.isOnline(), getVideoProviderTracking(adUnitId), adNetworkName, "", "");

            }

            @Override
            public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward) {
                // Completion of any unit in the set marks the current video as seen; the reward
                // itself is granted only in onRewardedVideoClosed.
                videoSeenCompletely = true;
                Log.d("TripCross", "mopub log: video: video completed, video seen completely: " + videoSeenCompletely);
            }

            @Override
            public void onRewardedVideoClicked(@NonNull String adUnitId) {
                Log.d("TripCross", "mopub log: video: clicked");
                AppActivity.incActionsForML(0);

                Track.trackCounter("ad_tracking", "w2e", "click", screen, "" + Util.isOnline(), getVideoProviderTracking(adUnitId), adNetworkName, "", "");

            }
        };


        MoPubRewardedVideos.setRewardedVideoListener(rewardedVideoListener);
    }

    /**
     * Counts the video units without a ready video. If unit 1 is loaded and unit 2 is empty, the
     * result is 1.
     */
    public static int checkVideosToLoadCount(){
        int count = 0;
        if(!MoPubRewardedVideos.hasRewardedVideo(MOPUB_VIDEO_PLACEMENT_1)){
            count++;
        }
        if(!MoPubRewardedVideos.hasRewardedVideo(MOPUB_VIDEO_PLACEMENT_2)){
            count++;
        }

        Log.d("TripCross", "mopub log: video: checkVideosToLoadCount: " + count);
        return count;
    }

    /**
     * Requests both units through checkAndLoadVideo, which skips a unit that already has a video.
     */
    public static void loadVideo(){
        if(!isMopubSDKInitCompleted){
            Log.d("TripCross", "mopub log: video: trying to load video without sdk init ");
            Track.trackCounter("ad_tracking", "w2e", "init_not_complete", screen, "", "", "", "", "");
            return;
        }
        checkAndLoadVideo(MOPUB_VIDEO_PLACEMENT_1);
        checkAndLoadVideo(MOPUB_VIDEO_PLACEMENT_2);

    }

    /**
     * Maps 0 to either unit being ready, 1 to unit 1 only, and any other value, including 2 and 3,
     * to unit 2 only. SDK errors are tracked with the message cut to 40 characters, logged, and
     * reported as unavailable.
     */
    public static boolean isVideoAvailable(int adUnit){
        if(!isMopubSDKInitCompleted){
            Log.d("TripCross", "mopub log: video: trying to show video without sdk init ");
            Track.trackCounter("ad_tracking", "w2e", "init_not_complete", screen, "", "", "", "", "");
            return false;
        }
        try {
            if (adUnit == PLACEMENT_REWARDED_VIDEO) {
                return MoPubRewardedVideos.hasRewardedVideo(MOPUB_VIDEO_PLACEMENT_1) || MoPubRewardedVideos.hasRewardedVideo(MOPUB_VIDEO_PLACEMENT_2);
            } else if (adUnit == PLACEMENT_VIDEO_INTERSTITIAL) {
                return MoPubRewardedVideos.hasRewardedVideo(MOPUB_VIDEO_PLACEMENT_1);
            } else {
                return MoPubRewardedVideos.hasRewardedVideo(MOPUB_VIDEO_PLACEMENT_2);
            }
        }
        catch (Exception e){
            String errorMsg = e.getMessage();
            errorMsg = errorMsg.substring(0, Math.min(40, errorMsg.length()));
            Track.trackCounter("ad_tracking", "w2e", "exception", screen, errorMsg, "", "", "", "");
            Log.d("TripCross", "mopub log: video: is video available exception " + e.getMessage());
            Crashlytics.logException(e);
        }
        return false;

    }

    /**
     * Returns true only when a load was posted to the UI thread; it returns false if the SDK is
     * not ready, the unit already has a video, or the check throws. The load itself and its
     * tracking happen later on the UI thread.
     */
    public static boolean checkAndLoadVideo(final String adUnit){
        if(!isMopubSDKInitCompleted){
            Log.d("TripCross", "mopub log: video: trying to check video without sdk init ");
            Track.trackCounter("ad_tracking", "w2e", "init_not_complete", screen, "", "", "", "", "");
            return false;
        }
        try {
            if (!MoPubRewardedVideos.hasRewardedVideo(adUnit)) {
                activity.runOnUiThread(new Runnable() {
                                           @Override
                                           public void run() {
                                               Log.d("TripCross", "mopub log: video: loading rewarded video for " + getVideoProviderTracking(adUnit));
                                               Track.trackCounter("ad_tracking", "w2e", "request", screen, "" + Util.isOnline(), getVideoProviderTracking(adUnit), adNetworkName, "", "");
                                               MoPubRewardedVideos.loadRewardedVideo(adUnit);
                                           }
                                       }
                );
                return true;
            }
        }
        catch(Exception e){
            String errorMsg = e.getMessage();
            errorMsg = errorMsg.substring(0, Math.min(40, errorMsg.length()));
            Track.trackCounter("ad_tracking", "w2e", "exception", screen, errorMsg, "", "", "", "");
            Crashlytics.logException(e);
        }
        return  false;
    }

    /**
     * Any unit other than placement 1 is labelled "_2"; for example, unit 1 on a tablet gives
     * "mopub_1_tablet".
     */
    public static String getVideoProviderTracking(String adUnit) {
        String ret = "mopub";
        if(adUnit.equals(MOPUB_VIDEO_PLACEMENT_1)) {
            ret += "_1";
        }
        else {
            ret += "_2";
        }
        return ret + trackingSuffix;
    }

    /**
     * Index used in the load status callback: 0 for the first unit, 1 for anything else.
     */
    public static int getVideoPlacement(String adUnit) {
        if(adUnit.equals(MOPUB_VIDEO_PLACEMENT_1)) {
            return 0;
        }
        else {
            return 1;
        }
    }

    /**
     * Prefers unit 1 and falls back to unit 2. It returns true once a show has been posted to the
     * UI thread, not when playback starts. screen and puzzleInfo are stored first so the
     * listener's tracking calls use them.
     */
    public static boolean showVideo(String scr, String pinfo){
        if(!isMopubSDKInitCompleted){
            Log.d("TripCross", "mopub log: video: trying to show video without sdk init ");
            Track.trackCounter("ad_tracking", "w2e", "init_not_complete", screen, "", "", "", "", "");
            return false;
        }
        screen = scr;
        puzzleInfo = pinfo;
        try{
            if(MoPubRewardedVideos.hasRewardedVideo(MOPUB_VIDEO_PLACEMENT_1)){
                Log.d("TripCross", "mopub log: video: showing rewarded video for " + getVideoProviderTracking(MOPUB_VIDEO_PLACEMENT_1));
                activity.runOnUiThread(new Runnable() {
                                           @Override
                                           public void run() {
                                               // An exception from showing unit 1 on the UI thread
                                               // is only logged here; the outer catch covers just
                                               // the availability checks and the posting.
                                               try {
                                                   MoPubRewardedVideos.showRewardedVideo(MOPUB_VIDEO_PLACEMENT_1);
                                               }
                                               catch(Exception e){
                                                   Log.d("TripCross", "mopub log: exception when showing video, " + e.getMessage());
                                                   e.printStackTrace();
                                               }
                                           }
                                       }
                );
                return true;
            }
            else if(MoPubRewardedVideos.hasRewardedVideo(MOPUB_VIDEO_PLACEMENT_2)){
                Log.d("TripCross", "mopub log: video: showing rewarded video for " + getVideoProviderTracking(MOPUB_VIDEO_PLACEMENT_2));
                activity.runOnUiThread(new Runnable() {
                                           @Override
                                           public void run() {
                                               MoPubRewardedVideos.showRewardedVideo(MOPUB_VIDEO_PLACEMENT_2);
                                           }
                                       }
                );
                return true;
            }
            else{
                // Neither unit has a video ready, so the failure is tracked as "view_error" with
                // "show_fail".
                Track.trackCounter("ad_tracking", "w2e", "view_error", screen, "show_fail", "", "", "", "");
                return false;
            }
        }
        catch(Exception e){
            String errorMsg = e.getMessage();
            errorMsg = errorMsg.substring(0, Math.min(40, errorMsg.length()));
            Track.trackCounter("ad_tracking", "w2e", "view_error", screen, errorMsg, "", "", "", "");

            Log.d("TripCross", "mopub log: video: exception when showing rewarded video -> " + errorMsg);
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return false;
    }

    /**
     * Must run after the placement strings are set. The "video" interstitial uses the
     * rewarded-backfill unit, and both send their callbacks to the activity.
     */
    public static void initInterstitial() {

        mStaticInterstitial = new MoPubInterstitial(activity, MOPUB_INTERSTITIAL_PLACEMENT);
        mStaticInterstitial.setInterstitialAdListener(activity);

        mVideoInterstitial = new MoPubInterstitial(activity, MOPUB_RV_BACKFILL_PLACEMENT);
        mVideoInterstitial.setInterstitialAdListener(activity);

    }

    /**
     * Lets the shared activity listener tell which interstitial a callback belongs to; the
     * argument must be non-null.
     */
    public static boolean isStaticInterstitialPlacement(MoPubInterstitial interstitial){
        return interstitial.equals(mStaticInterstitial);
    }

    public static boolean isRewardedBackfillPlacement(MoPubInterstitial interstitial){
        return interstitial.equals(mVideoInterstitial);
    }

    /**
     * Posts the load to the UI thread and tracks the request under the "interstitial" category
     * with the plain provider label.
     */
    public static void  loadStaticInterstitial(){
        if(!isMopubSDKInitCompleted){
            Log.d("TripCross", "mopub log: banner: trying to show without sdk init ");
            Track.trackCounter("ad_tracking", "interstitial", "init_not_complete", screen, "", "", "", "", "");
            return;
        }
        Log.d("TripCross", "mopub log: static interstitial is loading");
                activity.runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       Track.trackCounter("ad_tracking", "interstitial", "request", screen, "" + Util.isOnline(), getProviderTracking(), adNetworkName, "", "");
                       mStaticInterstitial.load();
                   }
               }
        );
    }

    /**
     * Tracks the not-ready case under "w2e" and the request under "interstitial" with the
     * "mopub_vi" label.
     */
    public static void  loadVideoInterstitial(){
        if(!isMopubSDKInitCompleted){
            Log.d("TripCross", "mopub log: banner: trying to show without sdk init ");
            Track.trackCounter("ad_tracking", "w2e", "init_not_complete", screen, "", "", "", "", "");
            return;
        }
        Log.d("TripCross", "mopub log: video interstitial is loading");

        activity.runOnUiThread(new Runnable() {
                                   @Override
                                   public void run() {
                                       Track.trackCounter("ad_tracking", "interstitial", "request", screen, "" + Util.isOnline(), getVideoIntestitialTracking(), adNetworkName, "", "");
                                       mVideoInterstitial.load();
                                   }
                               }
        );
    }

    /**
     * Does not check the SDK flag; if isReady throws, for example before initInterstitial has
     * created the object, the exception goes to Crashlytics and false is returned.
     */
    public static boolean isStaticInterstitialAvailable() {
        boolean isStaticInterstitialReady = false;
        try {
            isStaticInterstitialReady = mStaticInterstitial.isReady();
        }
        catch(Exception e){
            Crashlytics.logException(e);
        }

        if(isStaticInterstitialReady){
            return  true;
        }
        return  false;

    }

    /**
     * Same as the static check, for the rewarded-backfill interstitial.
     */
    public static boolean isVideoInterstitialAvailable() {
        boolean isVideoInterstitialReady = false;
        try {
        isVideoInterstitialReady = mVideoInterstitial.isReady();
        }
        catch(Exception e){
            Crashlytics.logException(e);
        }

        if(isVideoInterstitialReady){
            return  true;
        }
        return  false;
    }

    /**
     * Returns true once the show is posted to the UI thread. Errors are tracked with the message
     * cut to 40 characters and sent to Crashlytics.
     */
    public static boolean showStaticInterstitial(String scr, String pinfo){
        if(!isMopubSDKInitCompleted){
            Log.d("TripCross", "mopub log: banner: trying to show without sdk init ");
            Track.trackCounter("ad_tracking", "interstitial", "init_not_complete", screen, "", "", "", "", "");
            return false;
        }
        screen = scr;
        puzzleInfo = pinfo;
        try{
            boolean isStaticInterstitialReady = isStaticInterstitialAvailable();

            if(isStaticInterstitialReady){
                Log.d("TripCross", "mopub log: static interstitial is ready and is shown");
                activity.runOnUiThread(new Runnable() {
                                           @Override
                                           public void run() {
                                               mStaticInterstitial.show();
                                           }
                                       }
                );
                return true;
            }
            else{
                // isReady is queried again here only for the log line.
                Log.d("TripCross", "mopub log: static interstitial is not ready and not shown, " + mStaticInterstitial.isReady());
                return false;
            }
        }
        catch(Exception e) {
            String errorMsg = e.getMessage();
            errorMsg = errorMsg.substring(0, Math.min(40, errorMsg.length()));
            Track.trackCounter("ad_tracking", "interstitial", "view_error", screen, errorMsg, "", "", "", "");
            Log.d("TripCross", "mopub log: static interstitial exception -> " + errorMsg);
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return false;
    }

    /**
     * Same flow as showStaticInterstitial, for the rewarded-backfill interstitial; its not-ready
     * case is tracked under "w2e".
     */
    public static boolean showVideoInterstitial(String scr, String pinfo){
        if(!isMopubSDKInitCompleted){
            Log.d("TripCross", "mopub log: banner: trying to show vi without sdk init ");
            Track.trackCounter("ad_tracking", "w2e", "init_not_complete", screen, "", "", "", "", "");
            return false;
        }

        screen = scr;
        puzzleInfo = pinfo;
        try{
            boolean isVideoInterstitialReady = isVideoInterstitialAvailable();

            if(isVideoInterstitialReady){
                Log.d("TripCross", "mopub log: video interstitial is ready and is shown");
                activity.runOnUiThread(new Runnable() {
                                           @Override
                                           public void run() {
                                               mVideoInterstitial.show();
                                           }
                                       }
                );
                return true;
            }
            else{
                Log.d("TripCross", "mopub log: video interstitial is not ready and not shown, " + mVideoInterstitial.isReady());
                return false;
            }
        }
        catch(Exception e) {
            String errorMsg = e.getMessage();
            errorMsg = errorMsg.substring(0, Math.min(40, errorMsg.length()));
            Track.trackCounter("ad_tracking", "interstitial", "view_error", screen, errorMsg, "", "", "", "");
            Log.d("TripCross", "mopub log: video interstitial exception -> " + errorMsg);
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return false;
    }

    /**
     * Gives "mopub_vi_phone" or "mopub_vi_tablet" depending on trackingSuffix.
     */
    public static  String getVideoIntestitialTracking() {
        return "mopub_vi" + trackingSuffix;
    }

    /**
     * Adds a RelativeLayout to the activity's frame layout and places the banner inside it, full
     * width at the bottom and centred. The ad unit and the activity listener are set on the view;
     * no ad is requested until loadBanner.
     */
    public static void initBanner() {
        moPubView = new MoPubView(activity);
        Log.d("TripCross", "Triggering Ads");
        RelativeLayout relLayout = new RelativeLayout(activity);
        FrameLayout frameLayout = activity.getmFrameLayout();
        frameLayout.addView(relLayout);

        // Converts 50 dp to pixels using the screen density; at a density of 2.0 this gives 100
        // px.
        int heightInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                activity.getResources().getDisplayMetrics());

        RelativeLayout.LayoutParams adViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightInPixels);
        adViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relLayout.addView(moPubView, adViewParams);

        moPubView.setAdUnitId(MOPUB_BANNER_PLACEMENT);
        moPubView.setBannerAdListener(activity);
    }

    /**
     * Checks only that the banner view exists, not the SDK flag, and returns true as soon as the
     * request is posted. With shouldShow false the view is hidden right after loadAd, so the
     * banner loads without appearing.
     */
    public static boolean loadBanner(final boolean shouldShow) {

        if(moPubView == null){
            Track.trackCounter("ad_tracking", "banner", "request_fail", screen, "" + Util.isOnline(), getProviderTracking(), adNetworkName, "", "");
            Log.d("TripCross", "mopub log: mopub view is null, so not loading");
            return false;
        }
        Log.d("TripCross", "mopub log: calling to load banner");

        activity.runOnUiThread(new Runnable() {
                                   @Override
                                   public void run() {
                                       Track.trackCounter("ad_tracking", "banner", "request", screen, "" + Util.isOnline(), getProviderTracking(), adNetworkName, "", "");
                                       moPubView.loadAd();
                                       isBannerLoaded = true;
                                       if(!shouldShow) {
                                           moPubView.setVisibility(View.GONE);
                                       }
                                   }
                               }
        );
        return true;
    }
    /**
     * The first call triggers loadBanner(true); later calls only make the view visible and track a
     * "view". It returns false if the SDK is not ready, or if a load was started but the view is
     * gone.
     */
    public static boolean showBanner(String scr, String pinfo){
        if(!isMopubSDKInitCompleted){
            Log.d("TripCross", "mopub log: banner: trying to show without sdk init ");
            Track.trackCounter("ad_tracking", "banner", "init_not_complete", screen, "", "", "", "", "");
            return false;
        }
        screen = scr;
        puzzleInfo = pinfo;

        if(!isBannerLoaded){
            return loadBanner(true);
        }
        else {
            if (moPubView != null) {
                activity.runOnUiThread(new Runnable() {
                                           @Override
                                           public void run() {
                                               moPubView.setVisibility(View.VISIBLE);
                                               Track.trackCounter("ad_tracking", "banner", "view", screen, "" + Util.isOnline(), getProviderTracking(), adNetworkName, "", "");

                                           }
                                       }
                );
                return true;
            }
        }
        return false;
    }
    /**
     * Hides the view without unloading it, so a later showBanner only has to make it visible
     * again.
     */
    public static void hideBanner(){
        if(!isMopubSDKInitCompleted){
            Log.d("TripCross", "mopub log: banner: trying to hide without sdk init ");
            Track.trackCounter("ad_tracking", "banner", "init_not_complete", screen, "", "", "", "", "");

            return;
        }
        if(moPubView != null){
            activity.runOnUiThread(new Runnable() {
                                           @Override
                                           public void run() {
                                               moPubView.setVisibility(View.GONE);
                                               Track.trackCounter("ad_tracking", "banner", "hidden", screen, "" + Util.isOnline(), getProviderTracking(), adNetworkName, "", "");
                                           }
                                       }
            );
        }
    }

    /**
     * Gives "mopub_phone" or "mopub_tablet", used for the banner and static interstitial events.
     */
    public static String getProviderTracking() {
        return "mopub" + trackingSuffix;
    }

    /**
     * Sends JSON such as {"success":true,"type":0,"adUnit":1} to the placement load status
     * callback. Put errors are ignored, so a partly filled object can still be sent.
     */
    public static void sendLoadStatusCb(boolean success, int placementType, int adUnit) {
        JSONObject jObj = new JSONObject();
        try{
            jObj.put("success", success);
            jObj.put("type", placementType);
            jObj.put("adUnit", adUnit);
        }
        catch (Exception e){
        }

        Util.sendJSCallBack(MOPUB_STATUS_CB, jObj.toString());
    }

    /**
     * Sends JSON such as {"close":true,"type":0,"count":2}, where count is how many video units
     * still need a video.
     */
    public static void updatePlacementStatusCb(boolean close, int placementType, int count) {
        JSONObject jObj = new JSONObject();
        try{
            jObj.put("close", close);
            jObj.put("type", placementType);
            jObj.put("count", count);
        }
        catch (Exception e){
        }
        Util.sendJSCallBack(MOPUB_UPDATE_PLACEMENT_CB, jObj.toString());
    }

    /**
     * Fields are assigned in order and JSONObject.get throws on a missing key, which is silently
     * caught. The fields before the missing key take the new values, and the rest keep their
     * earlier values.
     */
    public static void setImpressionLevelRevenueData(JSONObject adunitData){
        try{
            adGroupId = adunitData.get("adgroup_id").toString();
            adGroupName = adunitData.get("adgroup_name").toString();
            adUnitName = adunitData.get("adunit_name").toString();
            adNetworkName = adunitData.get("network_name").toString();
            networkPlacementId = adunitData.get("network_placement_id").toString();
            publisherRevenue = adunitData.get("publisher_revenue").toString();
        }
        catch(Exception e){

        }
    }

}
