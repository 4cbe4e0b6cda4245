/*
 * Manages AppLovin MAX interstitial ad objects for a set of registered ad units, and tracks their
 * loading, showing and rewards. setActivity and initAdUnit must be called before init. init then
 * builds one MaxInterstitialAd per unit, maps each ad unit id to its name and starts loading every
 * unit through getBids(0). Each load request raises a per-ad-type in-progress counter, and
 * onAdLoaded or onAdLoadFailed lowers it again, so new bulk loads are blocked while requests are
 * pending. Failed loads are retried with a growing delay, and the display and hide callbacks keep
 * the playing flag, rewards and tracking up to date.
 */
package in.mellavo.common.max;

import android.app.Activity;
import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import in.mellavo.AdsGameSpecific;
import in.mellavo.GameSpecific;
import in.mellavo.common.AdUnit;
import in.mellavo.common.Analytics;
import in.mellavo.common.Experiment;
import in.mellavo.common.PSAds;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;
import in.mellavo.common.amazon.PSAmazonAds;
import in.mellavo.common.amazon.PSAmazonVIAds;
import in.mellavo.common.flutter.FlutterBridge;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class PSMaxInterstitials {
    /**
     * Used both to build ad objects and to run requests on the UI thread, so it must be set
     * through setActivity before init or any load.
     */
    private static Activity activity;

    // interstitial
    private static int [] loadInProgressCount = new int[4];
    /**
     * Keyed by ad unit id; initAdUnitHelper replaces the entry whenever it rebuilds a unit.
     */
    private static HashMap<String, MaxInterstitialAd> maxInterstitials = new HashMap<>();
    /**
     * Keyed by ad unit name, not id; a true value makes the next checkAndLoad rebuild that unit's
     * ad object.
     */
    private static HashMap<String, Boolean> updateInterstitials = new HashMap<>();
    /**
     * Maps ad unit id to unit name and is only filled by init and updateAdUnit, so callbacks for
     * unknown ids resolve to no AdUnit.
     */
    private static HashMap<String, String> adUnitToPlacement = new HashMap<>();
    /**
     * Keyed by unit name; initAdUnit fills it before init runs.
     */
    private static HashMap<String, AdUnit> adUnitsMap = new HashMap<>();
    private static String keywords = null;

    private static Map<String, Object> localExtras = null;

    /**
     * Set true in onAdDisplayed and false in onAdHidden.
     */
    private static boolean isPlacementPlaying = false;
    /**
     * Gates loadAdForPlacement and updateAdUnit, which do nothing until init has run.
     */
    private static boolean isInitDone = false;

    /**
     * Returns true once a request has been queued on the UI thread, not once it has loaded. The
     * counter is raised at once on the calling thread, while the request itself runs later.
     */
    public static boolean checkAndLoad(final AdUnit adUnit) {
        PSAds.consoleLog(PSAds.PSAdsCRITICAL, "interstitial: " + adUnit.getName() + ": is loading " + adUnit.getAdUnitId());

        MaxInterstitialAd maxInterstitialAd = maxInterstitials.get(adUnit.getAdUnitId());

        if (maxInterstitialAd == null) return false;

        // Skip loading when an ad is already ready, unless a forced load is requested
        if (maxInterstitialAd.isReady() && !AdsGameSpecific.adLoadForced.get(adUnit.getName())) {
            PSAds.consoleLog(PSAds.PSAdsCRITICAL, "interstitial: " + adUnit.getName() + ": not loading - playing or present: - " + getIsPlacementPlaying());
            return false;
        }

        // Indexed by ad type, so it holds types 0 to 3. For example, two type 1 units both
        // requesting set slot 1 to 2, and getBids(1) is refused until both load callbacks have
        // lowered it.
        loadInProgressCount[adUnit.getPsAdType()]++;
        PSAds.sendDebugAdTrackingWithAdUnitId(adUnit, "" + loadInProgressCount[adUnit.getPsAdType()]);

        activity.runOnUiThread(() -> {
            String adUnitName = adUnit.getName();

            // initAdUnitHelper stores false for this flag again, so a rebuild happens only once
            // per time the flag is set.
            if (updateInterstitials.containsKey(adUnitName)) {
                // to be used when update flag is set to re-init object etc - like new set of keywords being set
                if(updateInterstitials.get(adUnitName)) {
                    initAdUnitHelper(adUnit);
                }
            }

            // Read again because the rebuild above may have replaced the object that was fetched
            // before.
            MaxInterstitialAd currentInterstitialAd = maxInterstitials.get(adUnit.getAdUnitId());

            if (currentInterstitialAd == null) return;

            adUnit.setAdRequestTime();

            // For ad type 1 with Amazon VI enabled, Amazon bids are fetched first and the ad load follows from there
            if(PSAmazonAds.isAmazonVIAdsEnabled() && adUnit.getPsAdType() == 1) {
                PSAmazonVIAds.getAmazonVideoInterstitialBids(currentInterstitialAd);
            }else{
                currentInterstitialAd.loadAd();
            }

            PSAds.consoleLog(PSAds.PSAdsCRITICAL, "interstitial: " + adUnit.getName() + ": request interstitial");
            PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, "request", "" + PSUtil.isOnline(), "" + adUnit.getRetryAttempt());
        });

        return true;
    }

    // results can be null
    public static AdUnit getAdUnitForAdUnitId(final String adUnitId) {
        try {
            String adUnitName = adUnitToPlacement.get(adUnitId);
            return PSMaxInterstitials.adUnitsMap.get(adUnitName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // results can be null
    private static AdUnit getAdUnitForInterstitial(final MaxInterstitialAd maxInterstitialAd) {
        try {
            for (Map.Entry<String, MaxInterstitialAd> entry : maxInterstitials.entrySet()) {
                if (entry.getValue().equals(maxInterstitialAd)) {
                    return getAdUnitForAdUnitId(entry.getKey());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the live map itself, so callers that change it change the registered units.
     */
    public static HashMap<String, AdUnit> getAdUnitsMap() {
        return PSMaxInterstitials.adUnitsMap;
    }

    /*  Central fn to start ad fetches for an ad type (0 = all types).
    *   Skips when loads are already in progress.
    */
    public static boolean getBids(int adType) {
        int inProgressAds = getTotalLoadInProgress();
        if (adType == 0 && inProgressAds > 0) {
            PSAds.consoleLog(PSAds.PSAdsCRITICAL, "interstitial: " + "load already in progress:" + inProgressAds);
            return false;
        }

        if( loadInProgressCount[adType] > 0){
            PSAds.consoleLog(PSAds.PSAdsCRITICAL, "interstitial: " + "load already in progress - for psAdType:" + adType + " - " + loadInProgressCount[adType]);
            return false;
        }

        load(adType);

        return true;
    }

    public static boolean getIsPlacementPlaying() {
        return isPlacementPlaying;
    }

    // results can be null
    private static MaxInterstitialAd getObjectForPlacementName(final String placement) {
        // The placement is the unit name; an unknown name makes adUnit null, and the exception
        // that follows is caught, so null is returned.
        try {
            AdUnit adUnit = PSMaxInterstitials.adUnitsMap.get(placement);
            return maxInterstitials.get(adUnit.getAdUnitId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sums the pending loads over all four ad-type slots.
     */
    private static int getTotalLoadInProgress() {
        int inProgressCount = 0;
        for (int i = 0; i < loadInProgressCount.length; i++) {
            inProgressCount += loadInProgressCount[i];
        }
        return inProgressCount;
    }

    // init all ad units
    public static void init() {
        for (Map.Entry<String, AdUnit> entry : adUnitsMap.entrySet()) {
            AdUnit adUnit = entry.getValue();
            initAdUnitHelper(adUnit);
            adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
        }

        isInitDone = true;

        getBids(0);
    }

    public static void initAdUnit(AdUnit adUnit) {
        PSMaxInterstitials.adUnitsMap.put(adUnit.getName(), adUnit);
    }

    /**
     * Always builds a new object and replaces any previous one for the id. The ad is built with
     * the stored activity, but its listeners are whatever GameSpecific.getActivity returns.
     */
    private static void initAdUnitHelper(final AdUnit adUnit) {
        MaxInterstitialAd mInterstitialAd = new MaxInterstitialAd(adUnit.getAdUnitId(), activity);
        mInterstitialAd.setRevenueListener(GameSpecific.getActivity());
        mInterstitialAd.setListener(GameSpecific.getActivity());
        mInterstitialAd.setAdReviewListener(GameSpecific.getActivity());

        PSMaxInterstitials.maxInterstitials.put(adUnit.getAdUnitId(), mInterstitialAd);
        Boolean updateInterstitialFlag = false;

        PSMaxInterstitials.updateInterstitials.put(adUnit.getName(), updateInterstitialFlag);
    }

    /**
     * True only for ids registered by init or updateAdUnit.
     */
    public static boolean isInterstitialAdUnit(final String adUnitId) {
        return adUnitToPlacement.containsKey(adUnitId);
    }

    // availability check done using max objects
    public static boolean isPlacementAvailable(final String placement) {
        MaxInterstitialAd maxInterstitialAd = getObjectForPlacementName(placement);
        boolean status = false;

        if (maxInterstitialAd != null) {
            status = maxInterstitialAd.isReady();
        }

        return status;
    }

    /* This is a central fn to load interstitials   */
    public static void load(int adType) {
        if (loadInProgressCount[adType] > 0) {
            PSAds.consoleLog(PSAds.PSAdsCRITICAL, "interstitial: " + "in load fn - load already in progress:" + loadInProgressCount[adType]);
            return;
        }

        for (Map.Entry<String, AdUnit> entry : adUnitsMap.entrySet()) {
            AdUnit adUnit = entry.getValue();

            if(adType != 0) {
                if(adUnit.getPsAdType() != adType)
                    continue;
            }

            checkAndLoad(adUnit);
        }
    }

    // called to manually load a specific ad
    public static void loadAdForPlacement(final AdUnit adUnit) {
        int psAdType = adUnit.getPsAdType();

        if(psAdType <= 0 || psAdType >= loadInProgressCount.length)
            return;

        if(!isInitDone) return;

        if(loadInProgressCount[psAdType] > 0) return;

        checkAndLoad(adUnit);
    }

    // ad callbacks
    public static void onAdClicked(MaxAd ad) {
        PSAds.consoleLog(PSAds.PSAdsCRITICAL, "interstitial: " + ad.getPlacement() + ": onAdClicked");
        // Tracking only; loading and the playing flag are left as they are.
        PSMaxAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(ad.getAdUnitId()), "click", ad.getAdReviewCreativeId(), ad.getNetworkName());
    }

    public static void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
        PSAds.consoleLog(PSAds.PSAdsCRITICAL, "interstitial: " + ad.getPlacement() + ": onAdDisplayFailed");
        AdUnit adUnit = getAdUnitForAdUnitId(ad.getAdUnitId());

        String errorText = error.toString();
        // The error text is cut to at most 50 characters before it is sent.
        PSMaxAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(ad.getAdUnitId()), "view_fail", "" + errorText.substring(0, Math.min(50, errorText.length())), "" + adUnit.getAdTimeToShow());

        // The same unit is requested again right away, because the failed ad can't be shown.
        checkAndLoad(adUnit);
    }

    public static void onAdDisplayed(MaxAd ad) {
        PSAds.consoleLog(PSAds.PSAdsCRITICAL, "interstitial: " + ad.getPlacement() + ": onAdDisplayed, network " + ad.getNetworkName());
        // Set before tracking, so getIsPlacementPlaying reports true even if the tracking below
        // fails.
        isPlacementPlaying = true;
        AdUnit adUnit = getAdUnitForAdUnitId(ad.getAdUnitId());

        PSAds.updateForAdView(adUnit);
        PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, "view", "" + PSUtil.isOnline(), "" + adUnit.getAdTimeToShow());

        // Failures in creative tracking are logged and reported so they don't break the display
        // callback.
        try {
            PSMaxAds.sendAdTrackingCreative(getAdUnitForAdUnitId(ad.getAdUnitId()), ad.getAdReviewCreativeId(), ad.getNetworkName(), ad.getNetworkPlacement(), "", "" + ad.getRevenue());
        } catch (Exception e) {
            e.printStackTrace();
            Analytics.logException(e);
        }
    }

    public static void onAdHidden(MaxAd ad) {
        PSAds.consoleLog(PSAds.PSAdsCRITICAL, "interstitial: " + ad.getPlacement() + ": onAdHidden");

        AdUnit adUnit = getAdUnitForAdUnitId(ad.getAdUnitId());

        // Cleared before the branches, so the flag is reset even on the early return below.
        isPlacementPlaying = false;

        // An id that can't be resolved is still treated as a rewarded close and grants the reward.
        if (adUnit == null) {
            AdsGameSpecific.grantVideoReward();
            return;
        }else {
            // Type 3 units grant the video reward; type 1 units report a plain interstitial
            // dismissal.
            if (adUnit.getPsAdType() == 3) {
                PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, "grant", "is_interstitial", "0", ad.getAdReviewCreativeId(), adUnit.getTrackG() + "_" + ad.getNetworkName());
                AdsGameSpecific.grantVideoReward();
            } else if (adUnit.getPsAdType() == 1) {
                AdsGameSpecific.interstitialAdDismiss();
            }
        }

        PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, "close", ad.getAdReviewCreativeId(), ad.getNetworkName());

        // Reload only if render rate is zero
        if(Integer.parseInt(Experiment.getChosenVariant("psciRenderRateInterstitials")) == 0) {
            // Only this unit's ad type is reloaded, and getBids refuses if that type already has a
            // load pending.
            getBids(adUnit.getPsAdType());
        }
    }

    public static void onAdLoadFailed(final String placementAdUnitId, final MaxError error) {
        AdUnit adUnit = getAdUnitForAdUnitId(placementAdUnitId);
        if (adUnit == null) {
            Track.trackCounter("debug", "ad_tracking", "interstitial", "fail", "ad_unit_null", "", "", "", "");
            return;
        }
        // Balances the increment made in checkAndLoad for this unit's type.
        loadInProgressCount[adUnit.getPsAdType()]--;
        PSAds.consoleLog(PSAds.PSAdsCRITICAL, "interstitial: " + adUnit.getName() + ": interstitial failed to load:" + loadInProgressCount[adUnit.getPsAdType()] + " - " + error);

        PSAds.updatePlacementLoadStatus(false, adUnit);
        String errorText = error.toString();
        PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, "load_fail", errorText.substring(0, Math.min(50, errorText.length())), "" + adUnit.getAdTimeToLoad());

        adUnit.incRetryAttempt();

        // exponential backoff, capped at 2^6 seconds
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, adUnit.getRetryAttempt())));
        PSAds.consoleLog(PSAds.PSAdsCRITICAL, "interstitial: " + adUnit.getName() + ": load failure, retry after: " + delayMillis + " " + adUnit.getRetryAttempt());

        // The no-argument Handler posts to the looper of the thread that called this callback. The
        // retry goes through checkAndLoad, which raises the counter again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkAndLoad(adUnit);
            }
        }, delayMillis);
    }

    public static void onAdLoaded(final MaxAd ad) {
        AdUnit adUnit = getAdUnitForAdUnitId(ad.getAdUnitId());
        if (adUnit == null) {
            Track.trackCounter("debug", "ad_tracking", "interstitial", "loaded", "ad_unit_null", "", "", "", "");
            return;
        }

        adUnit.setAdLoadTime();

        // Balances the checkAndLoad increment, whether or not the ad turns out to be ready.
        loadInProgressCount[adUnit.getPsAdType()]--;
        PSAds.consoleLog(PSAds.PSAdsCRITICAL, "interstitial: " + adUnit.getName() + ": is loaded:" + loadInProgressCount[adUnit.getPsAdType()] + " - " + adUnit.getAdUnitId());

        String status;
        Boolean placementStatus = maxInterstitials.get(adUnit.getAdUnitId()).isReady();

        // A load callback whose object is still not ready is reported as load_s_fail instead of
        // load.
        if (placementStatus) {
            status = "load";
        } else {
            status = "load_s_fail";
            PSAds.consoleLog(PSAds.PSAdsCRITICAL, "interstitial: " + adUnit.getName() + ": is loaded: fail" + ad.getNetworkName() + " - " + adUnit.getAdUnitId());
        }

        PSAds.updatePlacementLoadStatus(placementStatus, adUnit);
        PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, status, ad.getNetworkName(), "" + adUnit.getAdTimeToLoad());
        // Reset on both outcomes, so the next failure starts its backoff again at 2 seconds.
        adUnit.resetRetryAttempt();
    }

    public static void resetRetryCount() {
        // Sends a Flutter message tagged with mType 1; a failure to add that field is ignored and
        // the message is still sent.
        JSONObject jParams = PSAds.getBaseParamsForDartCall("resetRetryCount", null);
        try {
            jParams.put("mType", 1);
        }catch (Exception e){}
        FlutterBridge.sendDataToFlutterModule(jParams.toString(), false);
    }

    public static void setActivity(final Activity activity) {
        PSMaxInterstitials.activity = activity;
    }

    public static void setKeywords(String keywords) {
        PSMaxInterstitials.keywords = keywords;
    }

    public static void setLocalExtras(Map<String, Object> extras) {
        PSMaxInterstitials.localExtras = extras;
    }

    public static boolean showPlacement(final String placement, final String screen, final String puzzleInfo) {
        // Screen and puzzle info are stored on PSAds even when nothing is shown.
        PSAds.screen = screen;
        PSAds.puzzleInfo = puzzleInfo;

        boolean isShown = false;

        // A true result means the show was queued on the UI thread, not that the ad has been
        // displayed; onAdDisplayed confirms that later.
        if (isPlacementAvailable(placement)) {
            PSAds.consoleLog(PSAds.PSAdsCRITICAL, "interstitial: " + placement + ": is ready and is shown");
            activity.runOnUiThread(() -> {
                getObjectForPlacementName(placement).showAd(placement);
            });
            isShown = true;
        } else {
            PSAds.consoleLog(PSAds.PSAdsCRITICAL, "interstitial: " + placement + ": is not ready and not shown");
        }

        return isShown;
    }

    public static void updateAdUnit(final AdUnit adUnit) {
        // Ignored before init, because init would build the objects from adUnitsMap anyway.
        if(!isInitDone) return;

        // Replaces the ad object and the id-to-name and name-to-unit mappings, but starts no load.
        initAdUnitHelper(adUnit);
        adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
        adUnitsMap.put(adUnit.getName(), adUnit);
    }
}
