/*
 * Keeps one MoPub interstitial per ad unit ID in shared static maps, loads and shows them, and
 * turns SDK callbacks into tracking, load status and reward calls. The expected order is
 * setActivity, then initAdUnit for each unit, then init, which builds the interstitials and
 * reports to the Flutter module. load, getBids and loadAdForPlacement all reach checkAndLoad.
 * checkAndLoad raises a per-type pending counter, and onLoaded or onFailed lower it. Callbacks
 * find their AdUnit by scanning for the interstitial object and then going from ID to name to
 * unit.
 */
package in.mellavo.common.mopub;

import android.app.Activity;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import in.mellavo.AdsGameSpecific;
import in.mellavo.common.AdUnit;
import in.mellavo.common.Experiment;
import in.mellavo.common.Track;
import in.mellavo.common.flutter.FlutterBridge;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

public class PSMopubInterstitials {

    /**
     * Keyed by ad unit ID. When an ID is rebuilt, the old object is moved to retiredInterstitials.
     */
    private static HashMap<String, MoPubInterstitial> mopubInterstitials = new HashMap<>();
    private static Activity activity;
    private static boolean isInitDone = false;
    /**
     * Set by onShown and cleared by onDismissed. While it is true, checkAndLoad refuses to start
     * any load.
     */
    private static boolean isPlacementPlaying = false;
    /**
     * Pending loads per psAdType, slots 0 to 3. checkAndLoad raises a slot, and onLoaded or
     * onFailed lower it. A slot above zero blocks new loads of that type.
     */
    private static int[] loadInProgressCount = new int[4];
    /**
     * A true value makes the next load build a fresh interstitial first. initAdUnitHelper resets
     * the value to false.
     */
    private static HashMap<String, Boolean> updateInterstitials = new HashMap<>();
    /**
     * Maps an ad unit ID to its name. Together with adUnitsMap it resolves an ID to its AdUnit.
     */
    private static HashMap<String, String> adUnitToPlacement = new HashMap<>();
    private static HashMap<String, AdUnit> adUnitsMap = new HashMap<>();
    /**
     * Weak keys let replaced objects be collected. Until then, a late callback from a replaced
     * object can still lower its type's pending count.
     */
    private static WeakHashMap<MoPubInterstitial, AdUnit> retiredInterstitials = new WeakHashMap<>();
    /**
     * Applied to one load only, then replaced by an empty string. Example: setKeywords("x") makes
     * the next load use "x", and every later load sets "" until setKeywords is called again.
     */
    private static String keywords = null;
    /**
     * Applied to every load while it is non-null.
     */
    private static Map<String, Object> localExtras = null;

    /**
     * Only units registered through initAdUnit before this call get interstitial objects here. The
     * Flutter message is sent after the flag is set, so the Dart side sees init as done.
     */
    public static void init() {
        for (Map.Entry<String, AdUnit> entry : adUnitsMap.entrySet()) {
            AdUnit adUnit = entry.getValue();
            initAdUnitHelper(adUnit);
            adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
        }
        isInitDone = true;

        JSONObject params = PSMopubAds.getBaseParamsForDartCall("initComplete", null);
        // If the experiment variant is not numeric, parseInt throws and adExpiryVariant is
        // skipped. The fields put before it are still sent.
        try {
            params.put("mType", 1);
            params.put("isPayer", AdsGameSpecific.getIsPayer());
            params.put("variant", Integer.parseInt(Experiment.getChosenVariant("psciRenderRateInterstitials")));
            params.put("adExpiryVariant", AdsGameSpecific.getAdExpiryVariant());

        } catch (Exception e) {
        }
        FlutterBridge.sendDataToFlutterModule(params.toString(), false);
    }

    /**
     * Only records the unit; no interstitial is created until init or updateAdUnit runs.
     */
    public static void initAdUnit(AdUnit adUnit) {
        adUnitsMap.put(adUnit.getName(), adUnit);
    }

    /**
     * Uses the stored activity, so setActivity must have run first. The retired object stays
     * mapped to its unit so its pending callback can still be counted.
     */
    private static void initAdUnitHelper(AdUnit adUnit) {
        MoPubInterstitial mopubInterstitial = new MoPubInterstitial(activity, adUnit.getAdUnitId());
        AdsGameSpecific.setInterstitialAdListener(mopubInterstitial);

        MoPubInterstitial previous = mopubInterstitials.put(adUnit.getAdUnitId(), mopubInterstitial);
        if (previous != null) {
            retiredInterstitials.put(previous, adUnit);
        }
        updateInterstitials.put(adUnit.getName(), false);
    }

    public static void updateAdUnit(AdUnit adUnit) {
        // Before init, the call does nothing at all, not even registering the unit in adUnitsMap.
        if (!isInitDone) {
            return;
        }

        initAdUnitHelper(adUnit);
        adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
        adUnitsMap.put(adUnit.getName(), adUnit);
    }

    // psAdType 0 loads every ad unit, any other value only the units of that type
    public static void load(final int psAdType) {

        // Only the slot for the requested type is checked. For psAdType 0, loads pending in slots
        // 1 to 3 do not block this call.
        if (loadInProgressCount[psAdType] > 0) {
            String msg = "mopub log: interstitial: in load fn - load already in progress:" + loadInProgressCount[psAdType];
            return;
        }

        for (Map.Entry<String, AdUnit> entry : adUnitsMap.entrySet()) {
            AdUnit adUnit = entry.getValue();
            // Example: with psAdType 3, units of type 1 are skipped, while psAdType 0 passes every
            // unit.
            if (psAdType != 0 && adUnit.getPsAdType() != psAdType) {
                continue;
            }
            checkAndLoad(adUnit);
        }
    }

    public static boolean checkAndLoad(final AdUnit adUnit) {
        String msg = "mopub log: interstitial: is loading " + adUnit.getAdUnitId();
        MoPubInterstitial mopubInterstitial = mopubInterstitials.get(adUnit.getAdUnitId());
        // Skips the load while an ad is on screen, or when the object already holds a ready ad,
        // unless adLoadForced marks this unit's name.
        if (getIsPlacementPlaying()
                || (mopubInterstitial.isReady() && !AdsGameSpecific.adLoadForced.get(adUnit.getName()))) {
            msg = "mopub log: interstitial: not loading - playing or present:" + adUnit + " - " + getIsPlacementPlaying();
            return false;
        }

        // The counter is raised on the calling thread before the UI-thread work is posted, so a
        // second call made right away already sees the load as pending.
        loadInProgressCount[adUnit.getPsAdType()]++;
        PSMopubAds.sendDebugAdTrackingWithAdUnitId(adUnit, "" + loadInProgressCount[adUnit.getPsAdType()]);

        activity.runOnUiThread(() -> {
            String name = adUnit.getName();
            // The unit is rebuilt on the UI thread just before loading, so the object is looked up
            // again below rather than reusing the one fetched above.
            if (updateInterstitials.containsKey(name) && updateInterstitials.get(name)) {
                initAdUnitHelper(adUnit);
            }

            MoPubInterstitial _mopubInterstitial = mopubInterstitials.get(adUnit.getAdUnitId());

            if (keywords != null) {
                _mopubInterstitial.setKeywords(keywords);
                keywords = "";
            }

            if (localExtras != null) {
                _mopubInterstitial.setLocalExtras(localExtras);
            }
            _mopubInterstitial.load();

            PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "request");
        });

        return true;
    }

    /**
     * An unknown name makes getObjectForPlacementName return null, so the result is false.
     */
    public static boolean isPlacementAvailable(String adUnitName) {
        MoPubInterstitial mopubInterstitial = getObjectForPlacementName(adUnitName);

        if (mopubInterstitial != null) {
            boolean isAdAvailable = mopubInterstitial.isReady();

            return isAdAvailable;
        }
        return false;
    }

    public static boolean showPlacement(final String name, String screen, String puzzleInfo) {
        PSMopubAds.screen = screen;
        PSMopubAds.puzzleInfo = puzzleInfo;

        // Readiness is checked on the calling thread, while show runs later on the UI thread
        // against a fresh lookup.
        if (isPlacementAvailable(name)) {
            activity.runOnUiThread(() -> {
                MoPubInterstitial mInterstitial = getObjectForPlacementName(name);
                mInterstitial.show();
            });
            return true;
        }
        return false;
    }

    /**
     * Does a linear scan of the current map. A retired object is no longer a value there, so it
     * yields null.
     */
    private static AdUnit getAdUnitForInterstitial(MoPubInterstitial mopubInterstitial) {
        try {
            for (Map.Entry<String, MoPubInterstitial> entry : mopubInterstitials.entrySet()) {
                if (entry.getValue().equals(mopubInterstitial)) {
                    return getAdUnitForAdUnitId(entry.getKey());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * An unknown ID gives a null name, and HashMap.get(null) returns null here, so the result is
     * null.
     */
    public static AdUnit getAdUnitForAdUnitId(String adUnitId) {
        AdUnit adUnit = null;
        try {
            String adUnitName = adUnitToPlacement.get(adUnitId);
            adUnit = adUnitsMap.get(adUnitName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adUnit;
    }


    private static MoPubInterstitial getObjectForPlacementName(String name) {
        MoPubInterstitial mopubInterstitial = null;
        try {
            AdUnit adUnit = adUnitsMap.get(name);
            mopubInterstitial = mopubInterstitials.get(adUnit.getAdUnitId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mopubInterstitial;
    }

    /**
     * Setting the flag blocks all loads until onDismissed clears it.
     */
    public static void onShown(MoPubInterstitial mopubInterstitial) {
        isPlacementPlaying = true;
        AdUnit adUnit = getAdUnitForInterstitial(mopubInterstitial);
        PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "view");
        PSMopubAds.updateForAdView(adUnit);
    }

    public static void onLoaded(MoPubInterstitial mopubInterstitial) {
        AdUnit adUnit = getAdUnitForInterstitial(mopubInterstitial);

        // Without a unit, only a replaced object's pending count is lowered and a debug counter
        // is recorded.
        if (adUnit == null) {
            AdUnit retiredUnit = retiredInterstitials.remove(mopubInterstitial);
            if (retiredUnit != null) {
                loadInProgressCount[retiredUnit.getPsAdType()]--;
            }
            Track.trackCounter("debug", "ad_tracking", "interstitial", "loaded", "ad_unit_null", "", "", "", "");
            return;
        }

        // The count is lowered before readiness is checked. A load callback whose object is still
        // not ready is reported as load_s_fail and marked unavailable.
        loadInProgressCount[adUnit.getPsAdType()]--;
        String msg = "mopub log: interstitial is loaded:" + loadInProgressCount[adUnit.getPsAdType()] + " - " + adUnit.getAdUnitId();

        Boolean isAvailable = mopubInterstitial.isReady();
        String status = "success";
        if (!isAvailable) {
            status = "load_s_fail";
        }
        PSMopubAds.updatePlacementLoadStatus(isAvailable, adUnit);
        PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, status);
    }

    /**
     * Mirrors onLoaded: retired objects only lower their count, and known units are marked
     * unavailable and tracked as load_fail.
     */
    public static void onFailed(MoPubInterstitial mopubInterstitial, MoPubErrorCode errorCode) {
        AdUnit adUnit = getAdUnitForInterstitial(mopubInterstitial);
        if (adUnit == null) {
            AdUnit retiredUnit = retiredInterstitials.remove(mopubInterstitial);
            if (retiredUnit != null) {
                loadInProgressCount[retiredUnit.getPsAdType()]--;
            }
            Track.trackCounter("debug", "ad_tracking", "interstitial", "fail", "ad_unit_null", "", "", "", "");
            return;
        }

        loadInProgressCount[adUnit.getPsAdType()]--;
        String msg = "mopub log: interstitial failed to load:" + loadInProgressCount[adUnit.getPsAdType()] + " - " + errorCode;

        PSMopubAds.updatePlacementLoadStatus(false, adUnit);
        PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "load_fail");
    }

    /**
     * Every interstitial created afterwards, and every posted UI task, uses this activity.
     */
    public static void setActivity(final Activity activityView) {
        activity = activityView;
    }

    public static void setKeywords(String keywordString) {
        keywords = keywordString;
    }

    public static void setLocalExtras(Map<String, Object> localExtra) {
        localExtras = localExtra;
    }

    /**
     * Type 0 requires no load pending of any type. Other types only check their own slot. Example:
     * with counts [0,1,0,0], getBids(0) returns false because the total is 1, while getBids(3)
     * goes on to load.
     */
    public static boolean getBids(final int psAdType) {
        int totalLoadInProgress = getTotalLoadInProgress();

        if (psAdType == 0 && totalLoadInProgress > 0) {
            String msg = "mopub log: interstitial: load already in progress:" + totalLoadInProgress;
            return false;
        }

        if (loadInProgressCount[psAdType] > 0) {
            String msg = "mopub log: interstitial: load already in progress - for psAdType:" + psAdType + " - " + loadInProgressCount[psAdType];
            return false;
        }

        load(psAdType);
        return true;
    }

    public static boolean getIsPlacementPlaying() {
        return isPlacementPlaying;
    }

    private static int getTotalLoadInProgress() {
        int totalCount = 0;
        for (int i = 0; i < loadInProgressCount.length; i++) {
            totalCount += loadInProgressCount[i];
        }
        return totalCount;
    }

    public static void loadAdForPlacement(AdUnit adUnit) {
        int psAdType = adUnit.getPsAdType();

        // Accepts types 1 to 3 only. This keeps the index inside the array and excludes 0, which
        // load treats as "all types".
        if (psAdType <= 0 || psAdType >= loadInProgressCount.length) {
            return;
        }
        if (!isInitDone) {
            return;
        }

        // Unlike getBids, this loads just the one unit rather than every unit of its type.
        if (loadInProgressCount[psAdType] > 0) {
            return;
        }

        checkAndLoad(adUnit);
    }

    public static void onClicked(MoPubInterstitial mopubInterstitial) {
        AdUnit adUnit = getAdUnitForInterstitial(mopubInterstitial);
        PSMopubAds.updateForAdClick(adUnit);
        PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "click");
    }

    /**
     * The status update and flag reset happen before the null check, so even an unknown object
     * re-enables loading.
     */
    public static void onDismissed(MoPubInterstitial mopubInterstitial) {
        AdUnit adUnit = getAdUnitForInterstitial(mopubInterstitial);
        PSMopubAds.updatePlacementStatus(true, 1, adUnit);
        isPlacementPlaying = false;
        if (adUnit == null) {
            // With no unit, a reward is granted and no tracking or reload follows.
            AdsGameSpecific.grantVideoReward();

            return;
        } else if (adUnit.getPsAdType() == 3) {
            AdsGameSpecific.grantVideoReward();
        } else if (adUnit.getPsAdType() == 1) {
            AdsGameSpecific.interstitialAdDismiss();
        }

        PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "close");

        int variant;
        try {
            variant = Integer.parseInt(Experiment.getChosenVariant("psciRenderRateInterstitials"));
        } catch (NumberFormatException e) {
            return;
        }
        // Only variant 0 reloads the same type right after a dismiss. A non-numeric variant
        // returns above without reloading.
        if (variant == 0) {
            getBids(adUnit.getPsAdType());
        }
    }

    /**
     * Sends only the message name and mType 1 to the Flutter module.
     */
    public static void resetRetryCount() {
        JSONObject params = PSMopubAds.getBaseParamsForDartCall("resetRetryCount", null);
        try {
            params.put("mType", 1);
        } catch (Exception e) {
        }
        FlutterBridge.sendDataToFlutterModule(params.toString(), false);
    }

    /**
     * Returns the live map, not a copy, so callers' changes affect loading and lookups here.
     */
    public static HashMap<String, AdUnit> getAdUnitsMap() {
        return adUnitsMap;
    }

}
