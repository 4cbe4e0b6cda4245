/*
 * Manages AppLovin MAX rewarded video ads for a set of named ad units: it loads them, reports
 * whether they are ready, shows them and handles the SDK's load, display and reward events. Units
 * are registered with initAdUnit, then init creates a MaxRewardedAd for each one, marks setup done
 * and starts the first batch of loads; setActivity must run before init, because loads, shows and
 * instance creation all use the stored activity. All state is shared through static fields. Three
 * maps tie each placement name to its unit and each ad unit id to its instance and its name, and
 * counters track loads that are still waiting for a result. The on* methods read and reset these
 * fields: a close grants the reward based on the flag and start time set by the start and reward
 * events, then triggers more loads, while a failed load is retried after an exponential delay.
 */
package in.mellavo.common.max;

import android.app.Activity;
import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.ads.MaxRewardedAd;

import in.mellavo.AdsGameSpecific;
import in.mellavo.GameSpecific;
import in.mellavo.common.AdUnit;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSAds;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;
import in.mellavo.common.amazon.PSAmazonAds;
import in.mellavo.common.amazon.PSAmazonRVAds;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PSMaxRewardedVideos {

    /**
     * Used both to create MaxRewardedAd instances and to run loads and shows on the UI thread.
     */
    private static Activity activity;
    private static boolean isInitDone = false;
    /**
     * True from the start of a video until it is hidden.
     */
    private static boolean isPlacementPlaying = false;
    /**
     * Number of loads posted but not yet answered by onAdLoaded or onAdLoadFailed; getBids and
     * load refuse to start a new batch while it is above zero.
     */
    private static int loadInProgressCount = 0;
    /**
     * The same count kept per placement index from AdsGameSpecific.getIndexForPlacementName, used
     * by loadAdForPlacement to skip a placement whose load is still pending.
     */
    private static int[] loadInProgressArr = new int[4];
    /**
     * Set by onUserRewarded and read by onAdHidden to decide whether a reward is granted.
     */
    public static boolean videoSeenCompletely = false;
    public static long videoStartedTime = 0L;

    /**
     * Keyed by ad unit id, whereas adUnitsMap and updateRewardedVideo are keyed by placement name;
     * adUnitToPlacement maps an id back to its name.
     */
    private static HashMap<String, MaxRewardedAd> maxRewardedVideo = new HashMap<>();
    private static HashMap<String, Boolean> updateRewardedVideo = new HashMap<>();
    private static HashMap<String, String> adUnitToPlacement = new HashMap<>();
    private static HashMap<String, AdUnit> adUnitsMap = new HashMap<>();
    private static String keywords = null;

    /**
     * Returns true once a load has been posted to the UI thread, not once the ad has loaded. The
     * result arrives later through onAdLoaded or onAdLoadFailed, which lower the counters raised
     * here.
     */
    public static boolean checkAndLoad(final AdUnit adUnit) {
        try {
            AdsGameSpecific.cleanGarbageBeforeAdLoad();
        } catch (NoSuchMethodError ignored) {
        }

        if (!isInitDone)
            return false;

        try {
            String debugMessage = "max log: video: " + adUnit.getName() + ": is loading " + adUnit.getAdUnitId();
            // An instance that is already ready is not loaded again unless AdsGameSpecific forces
            // a load for this placement name.
            if (maxRewardedVideo.get(adUnit.getAdUnitId()).isReady() && !AdsGameSpecific.adLoadForced.get(adUnit.getName())) {
                String debugMessage1 = "max log: video: " + adUnit.getName() + ": rewarded video not loading - playing or present:" + adUnit.getAdUnitId() + " - " + getIsPlacementPlaying();
                return false;
            }
            loadInProgressCount++;
            int ind = AdsGameSpecific.getIndexForPlacementName(adUnit);
            if (ind != -1) {
                loadInProgressArr[ind]++;
            }
            PSAds.sendDebugAdTrackingWithAdUnitId(adUnit, loadInProgressCount + "");
            // The SDK calls are made on the UI thread, so the instance is looked up again inside
            // the task and may have been rebuilt by then.
            activity.runOnUiThread(() -> {

                String name = adUnit.getName();
                if (updateRewardedVideo.containsKey(name)) {
                    if (updateRewardedVideo.get(name)) {
                        initAdUnitHelper(adUnit);
                    }
                }
                MaxRewardedAd instance = maxRewardedVideo.get(adUnit.getAdUnitId());

                if (instance == null) {
                    return;
                }
                adUnit.setAdRequestTime();
                // For ad type 3 with Amazon enabled, the instance is handed to the Amazon bid
                // request instead of calling loadAd directly.
                if (PSAmazonAds.isAmazonRVAdsEnabled() && adUnit.getPsAdType() == 3) {
                    PSAmazonRVAds.getAmazonRewardedVideoBids(instance);
                } else {
                    instance.loadAd();
                }

                String debugMessage2 = "max log: video: " + adUnit.getName() + ": request video";
                PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, "request", "" + PSUtil.isOnline(), "" + adUnit.getRetryAttempt());
            });
            return true;
        } catch (Exception e) {
            String debugMessage = "max log: video: " + adUnit.getName() + ": exception when loading video " + adUnit.getAdUnitId();
            PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, "exception", "" + e.getMessage(), "");
            e.printStackTrace();
            Analytics.logException(e);
            return false;
        }

    }

    /**
     * Requires init to have created an instance for every registered unit.
     */
    public static int checkVideosToLoadCount() { // returns the count of videos to load
        int count = 0;
        for (Map.Entry<String, AdUnit> it : adUnitsMap.entrySet()) {
            AdUnit adUnit = it.getValue();
            if (!maxRewardedVideo.get(adUnit.getAdUnitId()).isReady()) {
                count++;
            }
        }
        String debugMessage = "max log: video: checkVideosToLoadCount: " + count;
        return count;
    }

    /**
     * Maps an ad unit id to its name and then the name to its unit. Because adUnitToPlacement
     * keeps ids of replaced units, an old id resolves to the unit now registered under that name;
     * an unknown id gives null.
     */
    public static AdUnit getAdUnitForAdUnitId(String currentAdUnitId) {
        try {
            String name = adUnitToPlacement.get(currentAdUnitId);
            AdUnit adUnit = adUnitsMap.get(name);
            return adUnit;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static HashMap<String, AdUnit> getAdUnitsMap() {
        return adUnitsMap;
    }

    /**
     * Gatekeeper for a batch load: returns false while any load is pending, otherwise delegates to
     * load.
     */
    public static boolean getBids(int ind) {
        if (loadInProgressCount > 0) {
            String debugMessage = "max log: video: load already in progress:" + loadInProgressCount;
            return false;
        }
        load(ind);
        return true;
    }

    public static boolean getIsPlacementPlaying() {
        return isPlacementPlaying;
    }

    /**
     * Builds an instance and a reverse id-to-name entry for each registered unit, then allows
     * loads and starts the first batch with index 0.
     */
    public static void init() {
        for (Map.Entry<String, AdUnit> it : adUnitsMap.entrySet()) {
            AdUnit adUnit = it.getValue();
            initAdUnitHelper(adUnit);
            adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
        }
        isInitDone = true;
        getBids(0);
    }

    public static void initAdUnit(AdUnit adUnit) {
        adUnitsMap.put(adUnit.getName(), adUnit);
    }

    /**
     * MaxRewardedAd.getInstance is keyed by ad unit id; the revenue, event and review listeners
     * are all the game activity. Clearing the name's update flag means checkAndLoad will not
     * rebuild the instance again until the flag is set.
     */
    private static void initAdUnitHelper(final AdUnit adUnit) {
        MaxRewardedAd maxRewardedAd = MaxRewardedAd.getInstance(adUnit.getAdUnitId(), activity);
        maxRewardedAd.setRevenueListener(GameSpecific.getActivity());
        maxRewardedAd.setListener(GameSpecific.getActivity());
        maxRewardedAd.setAdReviewListener(GameSpecific.getActivity());
        maxRewardedVideo.put(adUnit.getAdUnitId(), maxRewardedAd);
        updateRewardedVideo.put(adUnit.getName(), false);
    }

    /**
     * Linear scan of the current units, so an id that updateAdUnit has replaced returns false even
     * though isRewardedVideoAdUnit still returns true for it.
     */
    public static boolean isAdUnitInUse(String currentAdUnitId) {
        for (Map.Entry<String, AdUnit> it : adUnitsMap.entrySet()) {
            AdUnit adUnit = it.getValue();
            if (currentAdUnitId.equals(adUnit.getAdUnitId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * id is a placement name, the key of adUnitsMap, not an ad unit id.
     */
    public static boolean isPlacementAvailable(String id) {
        if (!isInitDone)
            return false;
        AdUnit adUnit = adUnitsMap.get(id);
        try {
            MaxRewardedAd instance = maxRewardedVideo.get(adUnit.getAdUnitId());
            if (instance == null) {
                return false;
            }

            boolean isReady = instance.isReady();
            return isReady;
        } catch (Exception e) {
            PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, "exception", "", "");
            String debugMessage = "max log: video: is video available exception " + e.getMessage();
            e.printStackTrace();
            Analytics.logException(e);
            return false;
        }
    }

    public static boolean isRewardedVideoAdUnit(String adUnitId) {
        return adUnitToPlacement.containsKey(adUnitId);
    }

    /**
     * Also guarded here because load is public and can be called without going through getBids.
     */
    public static void load(int ind) {
        if (loadInProgressCount > 0) {
            String debugMessage = "max log: video: in load fn - load already in progress:" + loadInProgressCount;
            return;
        }
        AdsGameSpecific.checkRewardedPlacementsToLoadAd(ind);
    }

    /**
     * Skips the load when the placement has no index, setup is not done, or a load for that index
     * is still pending. A placement with no index can never be loaded through this path.
     */
    public static void loadAdForPlacement(AdUnit adUnit) {
        int ind = AdsGameSpecific.getIndexForPlacementName(adUnit);
        String debugMessage = "max log: video load call java side:" + ind + " - " + adUnit.getName() + " - " + adUnit.getAdUnitId();
        if (ind == -1)
            return;

        if (!isInitDone)
            return;

        if (loadInProgressArr[ind] > 0) {
            return;
        }
        checkAndLoad(adUnit);
    }

    public static void onAdClicked(MaxAd ad) {
        String debugMessage = "max log: video: " + ad.getPlacement() + ": clicked";
        PSMaxAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(ad.getAdUnitId()), "click", ad.getAdReviewCreativeId(), ad.getNetworkName());
    }

    /**
     * Starts a fresh load right away after a failed show. The error text sent to tracking is cut
     * to its first 50 characters.
     */
    public static void onAdDisplayFailed(final MaxAd ad, MaxError error) {
        String debugMessage = "max log: video: " + ad.getPlacement() + ": playback error," + ad.getAdUnitId() + error.toString();
        AdUnit adUnit = getAdUnitForAdUnitId(ad.getAdUnitId());
        checkAndLoad(adUnit);
        PSMaxAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(ad.getAdUnitId()), "view_fail", "" + error.toString().substring(0, Math.min(50, error.toString().length())), "" + adUnit.getAdTimeToShow());
    }

    public static void onAdDisplayed(MaxAd ad) {
        String debugMessage = "max log: video: " + ad.getPlacement() + ": onAdDisplayed, network " + ad.getNetworkName();
        AdUnit adUnit = getAdUnitForAdUnitId(ad.getAdUnitId());

        // Sends the same view event as onRewardedVideoStarted, then a separate creative report
        // with network and revenue. Failures in the creative report are logged so they do not stop
        // the display handling.
        PSMaxAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(ad.getAdUnitId()), "view", "" + PSUtil.isOnline(), "" + adUnit.getAdTimeToShow());
        try {
            PSMaxAds.sendAdTrackingCreative(getAdUnitForAdUnitId(ad.getAdUnitId()),
                    ad.getAdReviewCreativeId(),
                    ad.getNetworkName(),
                    ad.getNetworkPlacement(), "", "" + ad.getRevenue());
        } catch (Exception e) {
            e.printStackTrace();
            Analytics.logException(e);
        }
    }

    /**
     * Decides the reward from what happened since onRewardedVideoStarted, in the units
     * PSUtil.getCurrentTimestamp returns. For example, a completed video with diff 3 is tracked
     * complete_true and not granted; a completed video with diff 5 or more is granted as
     * video_completed; an incomplete video with diff 20 is granted as duration_complete; an
     * incomplete video with diff 10 just closes.
     */
    public static void onAdHidden(final MaxAd ad) {
        long diff = PSUtil.getCurrentTimestamp() - videoStartedTime;
        String debugMessage = "max log: video: " + ad.getPlacement() + ": video closed, " + diff;
        boolean onHiddenReward = false;
        String trackString = "complete_false";
        String rewardedString = "not_grant";

        if (videoSeenCompletely) {
            trackString = "complete_true";
            if (diff >= 5) {
                trackString = "video_completed";
                rewardedString = "grant";
                onHiddenReward = true;
            }
        } else if (diff > 15) {// false and diff > 15
            onHiddenReward = true;
            trackString = "duration_complete";
            rewardedString = "grant";
        }
        if (onHiddenReward) {
            String debugMessage1 = "max log: video: " + ad.getPlacement() + ": video seen completely, so granting reward";
            // Clears the completion flag and restarts the timer so the state of this play does not
            // carry over to the next close.
            videoSeenCompletely = false;
            videoStartedTime = PSUtil.getCurrentTimestamp();
            AdsGameSpecific.grantVideoReward();
        } else {
            AdsGameSpecific.rewardedVideoClosed();
        }
        AdUnit adUnit = getAdUnitForAdUnitId(ad.getAdUnitId());

        int videoLoadWaiting = checkVideosToLoadCount();

        // send ad review data here
        PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, rewardedString, trackString, "" + diff, ad.getAdReviewCreativeId(), adUnit.getTrackG() + "_" + ad.getNetworkName());
        PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, "close", ad.getAdReviewCreativeId(), ad.getNetworkName());
        // Cleared only after the tracking calls, just before new loads are started.
        isPlacementPlaying = false;

        // The unit's ad type is passed as the batch index; this does nothing while loads are
        // pending, so checkAndLoad then reloads this unit directly.
        getBids(adUnit.getPsAdType());

        checkAndLoad(adUnit);
    }

    /**
     * Lowers the global counter first, even for ids that are no longer in use, so that getBids can
     * start new batches again.
     */
    public static void onAdLoadFailed(final String adUnitId, MaxError error) {
        loadInProgressCount--;
        final AdUnit adUnit = getAdUnitForAdUnitId(adUnitId);
        // Like the global count, the per-placement counter is lowered even for ad units no longer
        // in use.
        int ind = adUnit == null ? -1 : AdsGameSpecific.getIndexForPlacementName(adUnit);
        if (ind != -1) {
            loadInProgressArr[ind]--;
        }


        // A result for an id that updateAdUnit has replaced is counted but not tracked or retried.
        if (!isAdUnitInUse(adUnitId)) {
            String debugMessage = "max log: video: " + adUnit.getName() + ": load failure - of invalid adUnit - " + adUnitId;
            return;
        }
        String debugMessage = "max log: video: " + adUnit.getName() + ": load failure - " + adUnitId + " - " + error.toString();
        PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, "load_fail", error.toString().substring(0, Math.min(50, error.toString().length())), "" + adUnit.getAdTimeToLoad());
        PSAds.updatePlacementLoadStatus(false, adUnit);

        // Exponential backoff: the delay in seconds is 2 to the power of the retry count, capped
        // at 6. Attempt 1 waits 2 s, attempt 3 waits 8 s, and attempt 6 or later waits 64 s.
        adUnit.incRetryAttempt();

        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, adUnit.getRetryAttempt())));

        String debugMessage2 = "max log: video: " + adUnit.getName() + ": load failure, retry after: " + delayMillis + " " + adUnit.getRetryAttempt();
        // Handler() binds to the looper of the calling thread, so the retry runs on that thread
        // after the delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkAndLoad(adUnit);
            }
        }, delayMillis);
    }

    public static void onAdLoaded(MaxAd ad) {
        // Balances the increments made in checkAndLoad; the per-placement counter is lowered
        // before the stale-unit check for the same reason as in onAdLoadFailed.
        loadInProgressCount--;
        String adUnitId = ad.getAdUnitId();
        AdUnit adUnit = getAdUnitForAdUnitId(adUnitId);
        int ind = adUnit == null ? -1 : AdsGameSpecific.getIndexForPlacementName(adUnit);
        if (ind != -1) {
            loadInProgressArr[ind]--;
        }
        if (!isAdUnitInUse(adUnitId)) {
            String debugMessage = "max log: video: " + adUnit.getName() + ": " + adUnit.getName() + ": load success - of invalid adUnit - " + adUnitId;
            return;
        }
        if (adUnit == null) {
            Track.trackCounter("debug", "ad_tracking", "w2e", "loaded", "ad_unit_null", "", "", "", "");
            return;
        }
        adUnit.setAdLoadTime();

        // A success resets the retry count, so the next failure starts again at the 2 s delay.
        adUnit.resetRetryAttempt();
        boolean isAvail = false;
        // Readiness is checked again after the load event. If the instance is not ready, the load
        // is reported as load_s_fail and the placement is marked unavailable.
        isAvail = maxRewardedVideo.get(adUnitId).isReady();

        String trackingStatus = "load";
        if (!isAvail) {
            String debugMessage = "max log: video: " + adUnit.getName() + ": load success - resetting to default - " + adUnitId;
            trackingStatus = "load_s_fail";
        }

        String debugMessage = "max log: video: " + adUnit.getName() + ": load success - " + adUnitId + " is available " + isAvail;


        PSAds.updatePlacementLoadStatus(isAvail, adUnit);
        PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, trackingStatus, ad.getNetworkName(), "" + adUnit.getAdTimeToLoad());
    }

    public static void onAdCollapsed(MaxAd ad) {

    }

    public static void onAdExpanded(MaxAd ad) {

    }

    public static void onRewardedVideoCompleted(MaxAd ad) {
        PSMaxAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(ad.getAdUnitId()), "grant_approved", ad.getAdReviewCreativeId(), ad.getNetworkName());
    }

    /**
     * Records the start time and clears the completion flag that onAdHidden relies on, and marks a
     * placement as playing.
     */
    public static void onRewardedVideoStarted(MaxAd ad) {
        videoSeenCompletely = false;
        videoStartedTime = PSUtil.getCurrentTimestamp();
        isPlacementPlaying = true;
        String debugMessage = "max log: video: " + ad.getPlacement() + ": started, video seen completely: " + videoSeenCompletely;
        AdUnit adUnit = getAdUnitForAdUnitId(ad.getAdUnitId());
        PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, "view", "" + PSUtil.isOnline(), "" + adUnit.getAdTimeToShow());
        PSAds.updateForAdView(adUnit);
    }

    /**
     * Only sets the flag; the reward itself is granted in onAdHidden when the video closes.
     */
    public static void onUserRewarded(MaxAd ad, MaxReward reward) {
        videoSeenCompletely = true;
        String debugMessage = "max log: onUserRewarded: " + ad.getPlacement() + ": video completed, video seen completely: " + videoSeenCompletely;
        PSMaxAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(ad.getAdUnitId()), "video_completed", ad.getAdReviewCreativeId(), ad.getNetworkName());
    }

    public static void setActivity(Activity currentActivity) {
        activity = currentActivity;
    }

    public static void setKeywords(String keys) {
        keywords = keys;
    }

    /**
     * Stores the screen and puzzle context on PSAds before showing. Returns true when the show is
     * posted, and false with a view_error event when the placement is not ready.
     */
    public static boolean showPlacement(String id, String screen, String puzzleInfo) {
        PSAds.screen = screen;
        PSAds.puzzleInfo = puzzleInfo;
        AdUnit adUnit = adUnitsMap.get(id);
        try {
            if (isPlacementAvailable(id)) {
                String debugMessage = "max log: video: showing rewarded video for " + id;
                activity.runOnUiThread(() -> {
                    try {
                        // The placement name is passed to showAd so that ad.getPlacement() in the
                        // callbacks carries this unit's name.
                        maxRewardedVideo.get(adUnit.getAdUnitId()).showAd(adUnit.getName()); //should send same placement name
                    } catch (Exception e) {
                        String debugMessage1 = "max log: exception when showing video, " + e.getMessage();
                        e.printStackTrace();
                    }

                });
                return true;

            } else {
                PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, "view_error", "", "");
            }
        } catch (Exception e) {
            PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, "exception", "", "");
            String debugMessage = "max log: video: exception when showing rewarded video -> " + e.getMessage();
            e.printStackTrace();
            Analytics.logException(e);
        }
        return false;
    }

    /**
     * Ignored before init. After init it rebuilds the instance and replaces the unit registered
     * under the name; the old id stays in adUnitToPlacement but no longer counts as in use.
     */
    public static void updateAdUnit(AdUnit adUnit) {

        if (!isInitDone) {
            return;
        }
        initAdUnitHelper(adUnit);
        adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
        adUnitsMap.put(adUnit.getName(), adUnit);
    }
}
