/*
 * Shows a single MoPub banner through static state, in the same pattern as the AdMob banner class:
 * setActivity, then init to place the view and notify Flutter, then updateAdUnit to choose a
 * banner unit and load it. The view's listener is set by AdsGameSpecific, which is expected to
 * call onLoaded, onFailed and onClicked here. A callback from the separately configured Flutter
 * banner id is only tracked against the BANNER_FLUTTER unit and leaves this banner's flags alone.
 * Keywords and local extras given before the view exists are held in fields and applied by the
 * next load.
 */
package in.mellavo.common.mopub;

import android.app.Activity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import in.mellavo.AdsGameSpecific;
import in.mellavo.common.AdUnit;
import in.mellavo.common.flutter.FlutterBridge;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PSMopubBanners {
    private static Activity activity;
    private static boolean shouldShow;
    private static boolean loadInProgress;
    private static HashMap<String, String> adUnitToPlacement = new HashMap<String, String>();
    /**
     * Keywords held until a view exists; after load applies them it stores an empty string, so
     * each later load passes empty keywords to the view.
     */
    private static String keywords = null;
    /**
     * Extras held until a view exists; load does not clear them, so they are applied again on
     * every load.
     */
    private static Map<String, Object> localExtras = null;
    private static HashMap<String, AdUnit> adUnitsMap = new HashMap<String, AdUnit>();
    private static boolean isBannerLoaded;
    private static MoPubView moPubView;
    private static String MOPUB_BANNER_PLACEMENT = "";
    /**
     * Id of the Flutter banner; onLoaded and onFailed use it to keep that unit's results apart
     * from this banner's state.
     */
    private static String MOPUB_BANNER_PLACEMENT_FLUTTER = "";
    private static boolean shouldShowFlutterBanner;
    private static boolean isInitDone;

    public static AdUnit getAdUnitForAdUnitId(String sAdUnitId) {
        try {
            String sPlacement = adUnitToPlacement.get(sAdUnitId);
            return adUnitsMap.get(sPlacement);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static HashMap<String, AdUnit> getAdUnitsMap() {
        return adUnitsMap;
    }

    /**
     * Sets the view's unit id again before each load, so a placement picked later by
     * updateBannerPlacement is the one requested.
     */
    public static boolean getBids(int variant) {
        if(moPubView == null){
            return false;
        }
        moPubView.setAdUnitId(MOPUB_BANNER_PLACEMENT);
        load();
        return true;
    }

    public static boolean getShouldShowFlutterBanner() {
        return shouldShowFlutterBanner;
    }

    public static boolean hidePlacement(String sScreen, String sPuzzleInfo) {
        PSMopubAds.screen = sScreen;
        PSMopubAds.puzzleInfo = sPuzzleInfo;
        setShouldShowPlacement(false);
        if (moPubView != null) {
            activity.runOnUiThread(() -> {
                moPubView.setVisibility(View.GONE);
                PSMopubAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(MOPUB_BANNER_PLACEMENT), "hidden");
            });
        }
        return true;
    }

    /**
     * The height is a fixed 50 dp converted to pixels, for example 150 px at density 3.
     */
    public static void init() {
        updateBannerPlacement();
        moPubView = new MoPubView(activity);
        RelativeLayout adLayout = new RelativeLayout(activity);
        AdsGameSpecific.getFrameLayout().addView(adLayout);
        @SuppressWarnings({"SuspiciousNameCombination", "UnnecessaryLocalVariable"})
        int desiredWidth = FrameLayout.LayoutParams.MATCH_PARENT;
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(desiredWidth, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, activity.getResources().getDisplayMetrics()));

        if (AdsGameSpecific.getIsBannerAtTop()) {
            adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adLayout.addView(moPubView, adParams);
        String sLog = "mopub log: banner: " + "calling to load banner " + MOPUB_BANNER_PLACEMENT;
        moPubView.setAdUnitId(MOPUB_BANNER_PLACEMENT); // TODO: Handle if multiple banners given in array to be shown in priority. If no priority concept defined yet, then choose one randomly

        // Load, fail and click events reach the static callbacks below only through the listener
        // AdsGameSpecific attaches here.
        AdsGameSpecific.setBannerAdListener(moPubView);
        isInitDone = true;
        JSONObject jsonObject = PSMopubAds.getBaseParamsForDartCall("initComplete", null);
        try {
            jsonObject.put("mType", 2);
            jsonObject.put("isPayer", AdsGameSpecific.getIsPayer());
            jsonObject.put("variant", 0);
            jsonObject.put("adExpiryVariant", AdsGameSpecific.getAdExpiryVariant());
        } catch (Exception e) {
            // ignored
        }
        FlutterBridge.sendDataToFlutterModule(jsonObject.toString(), false);
    }

    public static void initAdUnit(AdUnit adUnit) {
        adUnitsMap.put(adUnit.getName(), adUnit);
    }

    /**
     * Returns true once the request is posted; results come through onLoaded or onFailed. With no
     * view it tracks request_fail and returns false.
     */
    public static boolean load() {
        AdUnit adUnit = getAdUnitForAdUnitId(MOPUB_BANNER_PLACEMENT);
        if(moPubView == null){
            PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "request_fail");
            return false;
        }
        activity.runOnUiThread(() -> {
            PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "request");
            loadInProgress = true;
            // @TODO: Timer for banner load failure
            Log.e("TripCross", "mopub log: banner: keywwords for mopub" + keywords);
            if (keywords != null) {
                moPubView.setKeywords(keywords);
                keywords = "";
            }
            if (localExtras != null) {
                moPubView.setLocalExtras(localExtras);
            }
            moPubView.loadAd();
            // Hidden after the request when not wanted; onLoaded or showPlacement makes it visible
            // later.
            if (!shouldShow) {
                moPubView.setVisibility(View.GONE);
            }
        });
        return true;
    }

    public static void onClicked(MoPubView banner) {
        AdUnit adUnit = getAdUnitForAdUnitId(MOPUB_BANNER_PLACEMENT);
        PSMopubAds.updateForAdClick(adUnit);
        PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "click");
    }

    public static void onCollapsed(MoPubView banner) {}

    public static void onExpanded(MoPubView banner) {}

    /**
     * Matches the failing view's unit id against the Flutter id. Only this banner's failure clears
     * the flags and reports the load status.
     */
    public static void onFailed(MoPubView banner, MoPubErrorCode error) {
        String sLog = "mopub log: banner: " + "banner failed, " + error.toString();
        sLog = sLog + " - " + MOPUB_BANNER_PLACEMENT;
        if (!banner.getAdUnitId().equals(MOPUB_BANNER_PLACEMENT_FLUTTER)) {
            loadInProgress = false;
            isBannerLoaded = false;
            AdUnit adUnit = getAdUnitForAdUnitId(MOPUB_BANNER_PLACEMENT);
            PSMopubAds.updatePlacementLoadStatus(isBannerLoaded, adUnit);
            PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "fail");
        } else {
            PSMopubAds.sendAdTrackingWithAdUnitId(adUnitsMap.get("BANNER_FLUTTER"), "fail");
        }
    }

    /**
     * When the banner is wanted, the showPlacement call finds no load pending and the banner
     * loaded, so it shows the view. It passes the current screen, so no view event is sent.
     */
    public static void onLoaded(MoPubView banner) {
        String sLog = "mopub log: banner: " + "banner loaded: id " + MOPUB_BANNER_PLACEMENT;

        if (!banner.getAdUnitId().equals(MOPUB_BANNER_PLACEMENT_FLUTTER)) {
            loadInProgress = false;
            isBannerLoaded = true;
            AdUnit adUnit = getAdUnitForAdUnitId(MOPUB_BANNER_PLACEMENT);
            PSMopubAds.updatePlacementLoadStatus(isBannerLoaded, adUnit);
            PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "success");
            if (shouldShow) {
                sLog = "mopub log: banner " + "loaded - and being shown: " + MOPUB_BANNER_PLACEMENT;
                showPlacement(PSMopubAds.screen, PSMopubAds.puzzleInfo);
            }
        } else {
            PSMopubAds.sendAdTrackingWithAdUnitId(adUnitsMap.get("BANNER_FLUTTER"), "success");
        }

    }

    //@TODO: Handle pause/start/resume/stop etc.

    public static void setActivity(Activity activity) {
        PSMopubBanners.activity = activity;
    }

    /**
     * With a view the keywords apply at once and the held value is cleared; without one they wait
     * for the next load.
     */
    public static void setKeywords(String _keywords) {
        if(moPubView != null) {
            moPubView.setKeywords(_keywords);
            Log.e("TripCross", "mopub log: amazon banner: mopub onloaded keywords for mopub: " + _keywords);
            keywords = null;
        } else {
            keywords = _keywords;
        }
        Log.e("TripCross", "mopub log: banner: setting keywords - " + keywords + " - " + _keywords);
    }

    /**
     * Same pattern as setKeywords: applied at once when a view exists, otherwise held for load.
     */
    public static void setLocalExtras(Map<String, Object> _localExtras) {
        if(moPubView != null) {
            moPubView.setLocalExtras(_localExtras);
            localExtras = null;
        } else {
            localExtras = _localExtras;
        }
        String sLog = "mopub log: banner: setting local extras - " + localExtras + " - " + _localExtras;
    }

    public static void setMopubBannerPlacementFlutter(String sPlacementFlutter) {
        PSMopubBanners.MOPUB_BANNER_PLACEMENT_FLUTTER = sPlacementFlutter;
    }

    public static void setShouldShowFlutterBanner(boolean shouldShow) {
        shouldShowFlutterBanner = shouldShow;
    }

    public static void setShouldShowPlacement(boolean _shouldShow) {
        shouldShow = _shouldShow;
    }

    /**
     * Unlike the AdMob version, a missing view returns false before getBids is tried.
     */
    public static boolean showPlacement(String sScreen, String sPuzzleInfo) {
        String sOldScreen = PSMopubAds.screen;
        PSMopubAds.screen = sScreen;
        PSMopubAds.puzzleInfo = sPuzzleInfo;
        setShouldShowPlacement(true);
        if (loadInProgress) {
            return false; // There is a load already in progress. Let it get completed.
        }
        if(moPubView == null){
            return false;
        }
        if (!isBannerLoaded) {
            return getBids(0);
        }
        if (moPubView != null) {
            activity.runOnUiThread(() -> {
                PSMopubBanners.moPubView.setVisibility(View.VISIBLE);
                if (!sOldScreen.equals(sScreen)) {
                    PSMopubAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(MOPUB_BANNER_PLACEMENT), "view");
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Type 4 units are stored and their id becomes the Flutter id, with no id mapping and no load.
     * Other units are mapped, the placement is chosen again and a load starts.
     */
    public static void updateAdUnit(AdUnit adUnit) {
        if (!isInitDone) {
            // Dont get into adloading till init is done
            // AdUnit is already saved by internal calling. Just wont get reflected as load will not happen
            return;
        } else {
            // Ad type 4 is the flutter banner
            if (adUnit.getPsAdType() == 4) {
                adUnitsMap.put(adUnit.getName(), adUnit);
                MOPUB_BANNER_PLACEMENT_FLUTTER = adUnit.getAdUnitId();
            } else {
                // Creating the mapping between adUnitId and placement
                adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
                adUnitsMap.put(adUnit.getName(), adUnit);
                updateBannerPlacement();
                load();
            }
        }
    }

    /**
     * Chooses the first unit, other than "BANNER_FLUTTER", whose name starts with "BANNER". HashMap order is unspecified, so
     * with several such units the pick is arbitrary. Mappings are added only for the entries
     * visited before the break. With no match the placement becomes "".
     */
    private static void updateBannerPlacement() {
        String sTempPlacement = "";
        for (Map.Entry<String,AdUnit> entry : adUnitsMap.entrySet()) {
            AdUnit adUnit = entry.getValue();
            adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
            if(sTempPlacement.equals("")) {
                if (adUnit.getName().startsWith("BANNER") && !adUnit.getName().equals("BANNER_FLUTTER")) {
                    // The placement holds the unit's ad id, not its name, and that id is the key
                    // getAdUnitForAdUnitId expects.
                    sTempPlacement = adUnit.getAdUnitId();
                    break;
                }
            }
        }
        MOPUB_BANNER_PLACEMENT = sTempPlacement;
    }
}
