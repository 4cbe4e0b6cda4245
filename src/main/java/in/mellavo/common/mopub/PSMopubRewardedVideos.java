/*
 * Manages MoPub rewarded video ads for a set of named placements held in static state: it loads
 * them, reports whether they are ready, shows them and decides whether a closed video earns its
 * reward. Units are registered with initAdUnit, then init installs one SDK listener, maps each ad
 * unit id back to its placement name and tells the Flutter side that setup is complete. Loads go
 * through getBids or loadAdForPlacement into checkAndLoad, which raises a global and a
 * per-placement in-progress counter that the load callbacks lower again. Showing goes through
 * showPlacement, and the started, completed and closed callbacks track the play time and
 * completion flag that decide the reward; closing then starts the next load.
 */
package in.mellavo.common.mopub;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.mopub.common.MediationSettings;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.MoPubRewardedVideos;

import in.mellavo.AdsGameSpecific;
import in.mellavo.common.AdUnit;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;
import in.mellavo.common.flutter.FlutterBridge;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class PSMopubRewardedVideos {

    /**
     * Used only to post SDK load and show calls onto the UI thread, so setActivity must run before
     * any load or show.
     */
    private static Activity activity;
    /**
     * Passed to the SDK only when keywords are set; see checkAndLoad.
     */
    private static MediationSettings mediationSettings;
    private static String keywords = null;

    /**
     * Outstanding loads per placement, indexed by AdsGameSpecific.getIndexForPlacementName. The
     * index must fall in 0 to 3, and -1 means the placement has no slot and is never counted.
     */
    private static int[] loadInProgressArr = new int[4];
    /**
     * Outstanding loads across all placements; while it is above zero, getBids and load start
     * nothing new.
     */
    private static int loadInProgressCount = 0;
    /**
     * Set at the end of init; until then updateAdUnit and loadAdForPlacement return without doing
     * anything.
     */
    private static boolean isInitDone = false;
    /**
     * True from video start until close; checkAndLoad refuses to load while it is set.
     */
    private static boolean isPlacementPlaying = false;

    // controlling of video reward
    public static boolean videoSeenCompletely = false;
    /**
     * PSUtil timestamp taken at start, so the close callback can compute how long the video
     * played.
     */
    public static long videoStartedTime = 0;

    private static MoPubRewardedVideoListener rewardedVideoListener;
    /**
     * Maps an SDK ad unit id to its placement name. Entries are only added, never removed, so an
     * id replaced through updateAdUnit still resolves to its placement's current unit.
     */
    private static HashMap<String, String> adUnitToPlacement = new HashMap<>();
    /**
     * Maps placement name to its current AdUnit; this decides which ids count as in use.
     */
    private static HashMap<String, AdUnit> adUnitsMap = new HashMap<>();

    public static void setActivity(Activity mainActivity) {
        activity = mainActivity;
    }


    public static void setMediationSettings(com.mopub.common.MediationSettings settings) {
        mediationSettings = settings;
    }

    public static void setKeywords(String keywrds) {
        keywords = keywrds;
    }


    public static void init() {


        // One listener serves every ad unit, and each callback resolves the id back to an AdUnit
        // through getAdUnitForAdUnitId before tracking.
        rewardedVideoListener = new MoPubRewardedVideoListener() {
            // -- rewarded video call backs
            @Override
            public void onRewardedVideoStarted(@NonNull final String adUnitId) {
                // Clearing the flag here keeps a completion from an earlier video from counting
                // toward this one.
                videoSeenCompletely = false;
                videoStartedTime = PSUtil.getCurrentTimestamp();
                isPlacementPlaying = true;
                String message = "mopub log: video: started, video seen completely: " + videoSeenCompletely;
                AdUnit adUnit = getAdUnitForAdUnitId(adUnitId);
                PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "view");
                PSMopubAds.updateForAdView(adUnit);
            }

            @Override
            public void onRewardedVideoPlaybackError(@NonNull final String adUnitId, @NonNull final MoPubErrorCode errorCode) {
                String message = "mopub log: video: playback error," + adUnitId + errorCode.toString();
                AdUnit adUnit = getAdUnitForAdUnitId(adUnitId);
                PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "view_fail");
            }

            @Override
            public void onRewardedVideoClicked(@NonNull final String adUnitId) {
                AdUnit adUnit = getAdUnitForAdUnitId(adUnitId);
                PSMopubAds.updateForAdClick(adUnit);
                PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "click");
            }

            @Override
            public void onRewardedVideoClosed(@NonNull final String adUnitId) {
                // Play time in PSUtil timestamp units, measured from the start callback.
                long playedDuration = PSUtil.getCurrentTimestamp() - videoStartedTime;
                String message = "mopub log: video: video closed, " + playedDuration;
                AdsGameSpecific.sendW2ERewardGrantTracking(videoSeenCompletely, playedDuration);
                // Grants when the video completed and ran at least 5, or ran more than 15 whether
                // or not it completed. For example, completed after 6 grants, not completed after
                // 10 only closes, and not completed after 16 grants.
                if((videoSeenCompletely && playedDuration >= 5) || playedDuration > 15) {
                    // Resetting both values means a repeated close without a new start sees an
                    // incomplete play measured from now, so it grants again only if more than 15
                    // passes.
                    videoSeenCompletely = false;
                    videoStartedTime = PSUtil.getCurrentTimestamp();
                    AdsGameSpecific.grantVideoReward();
                }
                else AdsGameSpecific.rewardedVideoClosed();
                AdUnit adUnit = getAdUnitForAdUnitId(adUnitId);
                // Reports the placement as shown, along with how many registered units still have
                // no video ready.
                PSMopubAds.updatePlacementStatus(true, checkVideosToLoadCount(), adUnit);
                PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "close");
                // Cleared before getBids because checkAndLoad will not start a load while a
                // placement is playing, so the reload for this unit's ad type can begin right
                // after the close.
                isPlacementPlaying = false;
                getBids(adUnit.getPsAdType());
            }

            @Override
            public void onRewardedVideoCompleted(@NonNull final Set<String> adUnitIds, @NonNull final MoPubReward reward) {
                // Set once for the whole set of ids; the close callback reads it to decide the
                // reward.
                videoSeenCompletely = true;
                String message = "mopub log: updateAdUnitAfterImpression: video completed, video seen completely: " + videoSeenCompletely;
                for (String adUnitId: adUnitIds){
                    AdUnit adUnit = PSMopubRewardedVideos.getAdUnitForAdUnitId(adUnitId);
                    PSMopubAds.sendAdTrackingWithAdUnitId(adUnit,"video_completed");
                }
            }

            //  ads load cbs
            @Override
            public void onRewardedVideoLoadSuccess(@NonNull final String adUnitId) {
                // The global count drops before the in-use check, so callbacks for units no longer
                // registered still clear the global gate. A replaced unit still releases its
                // placement's counter.
                --loadInProgressCount;
                if (!isAdUnitInUse(adUnitId)) {
                    releasePlacementLoad(adUnitId);
                    String message = "mopub log: video: load success - of invalid adUnit - " + adUnitId;
                    return;
                }
                AdUnit adUnit = getAdUnitForAdUnitId(adUnitId);
                // Returns -1 for placements without a counter slot, which checkAndLoad never
                // counted either, so there is nothing to lower.
                int index = AdsGameSpecific.getIndexForPlacementName(adUnit);
                if (index != -1)
                    --loadInProgressArr[index];


                // The SDK can report load success without a playable video. In that case the
                // placement is marked not loaded and tracked as load_s_fail instead of success.
                boolean isVideoAvailable = MoPubRewardedVideos.hasRewardedVideo(adUnitId);
                String eventType = "success";
                if (!isVideoAvailable) {
                    String message = "mopub log: video: load success - resetting to default - " + adUnitId ;
                    eventType = "load_s_fail";

                }
                String message = "mopub log: video: load success - " + adUnitId + " is available "+ isVideoAvailable ;
                PSMopubAds.updatePlacementLoadStatus(isVideoAvailable, adUnit);
                PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, eventType);
            }

            @Override
            public void onRewardedVideoLoadFailure(@NonNull final String adUnitId, @NonNull final MoPubErrorCode errorCode) {
                // Same order as on success: the global gate always drops, and a replaced unit
                // still releases its placement's counter.
                --loadInProgressCount;
                if (!isAdUnitInUse(adUnitId)) {
                    releasePlacementLoad(adUnitId);
                    String message = "mopub log: video: load failure - of invalid adUnit - " + adUnitId;
                    return;
                }
                String message = "mopub log: video: load failure - " + adUnitId + " - " + errorCode.toString();
                AdUnit adUnit = getAdUnitForAdUnitId(adUnitId);
                int index = AdsGameSpecific.getIndexForPlacementName(adUnit);
                if (index != -1)
                    --loadInProgressArr[index];
                PSMopubAds.sendAdTrackingWithAdUnitId(adUnit,"load_fail");
                PSMopubAds.updatePlacementLoadStatus(false, adUnit);
            }
        };

        // Must be in place before any load, since load results reach the counters only through
        // this listener.
        MoPubRewardedVideos.setRewardedVideoListener(rewardedVideoListener);

        // Builds the id to placement map from the units registered with initAdUnit before init.
        // Units changed later go through updateAdUnit.
        for( Map.Entry<String, AdUnit> entry:  adUnitsMap.entrySet()){
            AdUnit unit = entry.getValue();
            adUnitToPlacement.put(unit.getAdUnitId(),unit.getName());
        }

        isInitDone = true;

        // A failing put is ignored, and the message is still sent with whatever fields were
        // already set.
        JSONObject paramJson = PSMopubAds.getBaseParamsForDartCall("initComplete", null);
        try {
            paramJson.put("mType", 3);
            paramJson.put("isPayer", AdsGameSpecific.getIsPayer());
            paramJson.put("variant", 0);
            paramJson.put("adExpiryVariant", AdsGameSpecific.getAdExpiryVariant());
        }catch (Exception e){
        }

        FlutterBridge.sendDataToFlutterModule(paramJson.toString(), false);
    }

    public static void initAdUnit(AdUnit adUnit) {
        // Keyed by placement name, so registering a second unit with the same name replaces the
        // first.
        adUnitsMap.put(adUnit.getName(),adUnit);
    }

    public static HashMap<String, AdUnit> getAdUnitsMap(){
        return adUnitsMap;
    }

    public static boolean getIsPlacementPlaying(){
        return isPlacementPlaying;
    }

    /**
     * Returns false without loading while any load is outstanding. True only means load was
     * called, not that a request went out, since later checks can still skip it.
     */
    public static boolean getBids(int mType) {
        if (loadInProgressCount > 0) {
            String message = "mopub log: video: load already in progress:" + loadInProgressCount;
            return false;
        }
        load(mType);
        return true;
    }

    public static void updateAdUnit(AdUnit adUnit) {
        // Before init the id map does not exist yet and is built from adUnitsMap inside init, so
        // units must be registered with initAdUnit until then.
        if (!isInitDone) {
            return;
        }
        // The old id's entry is kept, so late callbacks for it still find this placement and
        // release its counter.
        adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
        adUnitsMap.put(adUnit.getName(), adUnit);
    }

    public static boolean isPlacementAvailable(String placement) {
        // An unknown placement gives null here, and the call below then lands in the catch block,
        // which tracks and logs the exception.
        AdUnit unit = adUnitsMap.get(placement);
        try {
            return MoPubRewardedVideos.hasRewardedVideo(unit.getAdUnitId());
        } catch (Exception e) {
            PSMopubAds.sendAdTrackingWithAdUnitId(unit, "exception");
            String message = "mopub log: video: is video available exception " + e.getMessage();
            e.printStackTrace();
            Analytics.logException(e);
        }
        return false;
    }


    public static boolean checkAndLoad(AdUnit adUnit) {
        try {
            // Optional hook; a NoSuchMethodError from it is swallowed so loading goes on.
            AdsGameSpecific.cleanGarbageBeforeAdLoad();
        }catch (NoSuchMethodError e){
            //no error
        }
        try {
            // Loads only when nothing is playing and the unit either has no ready video or its
            // placement is marked as forced in adLoadForced.
            if (!getIsPlacementPlaying() && (!MoPubRewardedVideos.hasRewardedVideo(adUnit.getAdUnitId()) || AdsGameSpecific.adLoadForced.get(adUnit.getName()))) {
                // The counters rise here, before the request is posted, so a second call in the
                // same turn already sees the load as in progress. The load callbacks lower them
                // again.
                ++loadInProgressCount;
                int index = AdsGameSpecific.getIndexForPlacementName(adUnit);
                if (index != -1)
                    ++loadInProgressArr[index];
                PSMopubAds.sendDebugAdTrackingWithAdUnitId(adUnit, Integer.toString(loadInProgressCount));
                activity.runOnUiThread(() -> {
                    // With keywords set, the request carries them together with the stored
                    // mediation settings; otherwise a plain request is made.
                    if (keywords != null)
                        MoPubRewardedVideos.loadRewardedVideo(adUnit.getAdUnitId(), new MoPubRewardedVideoManager.RequestParameters(keywords), mediationSettings);
                    else
                        MoPubRewardedVideos.loadRewardedVideo(adUnit.getAdUnitId());
                    String message1 = "mopub log: video: loading rewarded video for " + adUnit.getAdUnitId();
                    PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "request");
                });
                // True means a request was posted to the UI thread, not that it succeeded.
                return true;
            } else {
                String message = "mopub log: video: rewarded video not loading - playing or present:" + adUnit.getAdUnitId() + " - " + getIsPlacementPlaying();
            }
        } catch (Exception e) {
            String message = "mopub log: video: exception when loading video " + adUnit.getAdUnitId();
            PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "exception");
            e.printStackTrace();
        }

        return false;
    }

    public static int checkVideosToLoadCount() {
        int count = 0;
        // Counts registered units with no ready video in the SDK; for example, 3 units with one
        // ready gives 2.
        for (Map.Entry<String, AdUnit> entry : adUnitsMap.entrySet()) {
            if (!MoPubRewardedVideos.hasRewardedVideo(entry.getValue().getAdUnitId()))
                ++count;
        }
        String message = "mopub log: video: checkVideosToLoadCount: " + count;
        return count;
    }


    public static boolean showPlacement(String placement, String screen, String puzzleId){
        // Stored on PSMopubAds before showing, for use elsewhere in that class.
        PSMopubAds.screen = screen;
        PSMopubAds.puzzleInfo = puzzleId;
        AdUnit adUnit = adUnitsMap.get(placement);
        try {
            // Returns true as soon as the show call is posted; an exception inside the UI-thread
            // task is only printed.
            if (isPlacementAvailable(placement)) {
                String message = "mopub log: video: showing rewarded video for " + placement;
                activity.runOnUiThread(() -> {
                    try {
                        MoPubRewardedVideos.showRewardedVideo(adUnit.getAdUnitId());
                    } catch (Exception e) {
                        String message1 = "mopub log: exception when showing video, " + e.getMessage();
                        e.printStackTrace();
                    }

                });
                return true;
            } else {
                // Tracked as view_error when the placement has no ready video.
                PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "view_error");
            }
        } catch (Exception e) {
            PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "exception");
            String message = "mopub log: video: exception when showing rewarded video -> " + e.getMessage();
            e.printStackTrace();
            Analytics.logException(e);
        }

        return false;
    }

    public static void load(int mType) {
        // Repeats the getBids gate so that direct callers also start nothing while a load is
        // outstanding. Which placements to load is then left to AdsGameSpecific.
        if (loadInProgressCount > 0) {
            String message = "mopub log: video: in load fn - load already in progress:" + loadInProgressCount;
            return;
        }
        AdsGameSpecific.checkRewardedPlacementsToLoadAd(mType);
    }

    public static void loadAdForPlacement(AdUnit adUnit){
        int index = AdsGameSpecific.getIndexForPlacementName(adUnit);
        String message = "mopub log: video load call java side:" + index + " - " + adUnit.getName() + " - " + adUnit.getAdUnitId();

        // Placements without a counter slot, calls made before init, and placements already
        // loading are all skipped before checkAndLoad.
        if (index == -1)
            return;
        if (!isInitDone){
            return;
        }

        if (loadInProgressArr[index] > 0) {
            return;
        } else {
            checkAndLoad(adUnit);
        }
    }

    /**
     * Linear scan over the current units. An id replaced through updateAdUnit no longer matches,
     * which is how the load callbacks spot stale results.
     */
    public static boolean isAdUnitInUse(@NonNull final String adUnitId) {
        for (Map.Entry<String, AdUnit> entry : adUnitsMap.entrySet()) {
            final AdUnit adUnit = entry.getValue();
            if (adUnitId.equals(adUnit.getAdUnitId()))
                return true;
        }
        return false;
    }


    /**
     * Resolves a stale id through the retained id map to its placement's current unit and lowers
     * that placement's counter. Ids that were never mapped are ignored.
     */
    private static void releasePlacementLoad(String adUnitId) {
        AdUnit current = getAdUnitForAdUnitId(adUnitId);
        if (current == null)
            return;
        int index = AdsGameSpecific.getIndexForPlacementName(current);
        if (index != -1)
            --loadInProgressArr[index];
    }

    /**
     * Two lookups, from id to name and from name to unit; an unknown id misses in the first
     * HashMap and normally yields null.
     */
    public static AdUnit getAdUnitForAdUnitId(String adUnitId) {
        try {
            String placementName = adUnitToPlacement.get(adUnitId);
            return adUnitsMap.get(placementName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
