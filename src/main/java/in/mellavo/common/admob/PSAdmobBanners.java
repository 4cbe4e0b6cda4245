/*
 * Shows one anchored adaptive banner through static state shared by every method. setActivity must
 * come before init, which builds the AdView in a layout pinned to the top or bottom of the game's
 * frame, attaches the load, click and paid listeners, and tells Flutter that init is done. After
 * init, updateAdUnit records the unit and starts a load. showPlacement and hidePlacement store the
 * screen context in PSMopubAds and toggle visibility, and showPlacement loads first when nothing
 * is loaded. Listener callbacks set the loadInProgress and isBannerLoaded flags that showPlacement
 * checks.
 */
package in.mellavo.common.admob;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import in.mellavo.AdsGameSpecific;
import in.mellavo.common.AdUnit;
import in.mellavo.common.Track;
import in.mellavo.common.User;
import in.mellavo.common.flutter.FlutterBridge;
import in.mellavo.common.mopub.PSMopubAds;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Handles Admob Banner Ads
 */
public class PSAdmobBanners {

    /**
     * The single banner view: null before init and after onDestroy, so each public entry checks it
     * before using it.
     */
    private static AdView adView;

    /**
     * Holds an ad unit id from AdsGameSpecific, not a placement name, and is the key passed to
     * getAdUnitForAdUnitId.
     */
    private static String ADMOB_BANNER_PLACEMENT = "";
    /**
     * Returned as is by getAdmobBannerVariant; no method here changes it from -1.
     */
    private static int admobBannerVariant = -1;
    private static Activity activity;
    /**
     * Placement name to AdUnit, filled by initAdUnit and updateAdUnit.
     */
    private static HashMap<String, AdUnit> adUnitsMap = new HashMap<>();
    /**
     * Ad unit id to placement name, filled only by updateAdUnit after init.
     */
    private static HashMap<String, String> adUnitToPlacement = new HashMap<>();
    /**
     * Whether the banner is wanted on screen; load hides the view after its request when this is
     * false.
     */
    private static boolean shouldShow;
    private static boolean isBannerLoaded; // Used to decide if we should show the banner now or not on call to showPlacement
    /**
     * Makes the adaptive size get applied once per view; onDestroy clears it so a view from a
     * later init gets its own size.
     */
    private static boolean adSizeSet;
    private static boolean isInitDone;
    /**
     * True from the request until a load callback; while set, showPlacement returns false instead
     * of starting a second load.
     */
    private static boolean loadInProgress;

    /**
     * Needs activity set. For example, 1080 px at density 2.625 gives 411 dp, and the library
     * picks the anchored height for that width in the current orientation.
     */
    private static AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    /**
     * Two lookups, id to name and then name to unit. An unknown id gives null from the first map,
     * and the second then gives null unless a unit was stored under a null name.
     */
    public static AdUnit getAdUnitForAdUnitId(String sAdUnitId) {
        try {
            String sPlacement = adUnitToPlacement.get(sAdUnitId);
            return adUnitsMap.get(sPlacement);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static HashMap<String, AdUnit> getAdUnitsMap() {
        return adUnitsMap;
    }

    public static int getAdmobBannerVariant() {
        return admobBannerVariant;
    }

    /**
     * The variant is ignored. Returns false only when there is no view and otherwise true,
     * whatever the load does.
     */
    public static boolean getBids(int variant) {
        if (adView == null) {
            return false;
        }
        // TODO: Variants
        load();
        return true;
    }

    /**
     * The screen context is stored even when no view exists, so later tracking uses the new
     * screen.
     */
    public static boolean hidePlacement(String sScreen, String sPuzzleInfo) {
        PSMopubAds.screen = sScreen;
        PSMopubAds.puzzleInfo = sPuzzleInfo;
        setShouldShowPlacement(false);
        if (adView != null) {
            // View changes must run on the UI thread, so hiding and the hidden event are posted
            // there.
            activity.runOnUiThread(() -> {
                adView.setVisibility(View.GONE);
                PSMopubAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(ADMOB_BANNER_PLACEMENT), "hidden");
            });
        }
        return true;
    }

    /**
     * Needs setActivity called and the game's frame layout ready, or the view creation and addView
     * calls fail.
     */
    public static void init() {
        updateBannerPlacement();
        adView = new AdView(activity);

        RelativeLayout adLayout = new RelativeLayout(activity);
        AdsGameSpecific.getFrameLayout().addView(adLayout);
        @SuppressWarnings({"SuspiciousNameCombination", "UnnecessaryLocalVariable"})
        int desiredWidth = FrameLayout.LayoutParams.MATCH_PARENT;
        // Height wraps the banner, so the adaptive size decides it.
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(desiredWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);

        if (AdsGameSpecific.getIsBannerAtTop()) {
            adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adLayout.addView(adView, adParams);

        // The view takes the id only here; a later updateBannerPlacement changes the field that
        // tracking uses, not the view's id.
        adView.setAdUnitId(ADMOB_BANNER_PLACEMENT); // TODO: Handle if multiple banners given in array to be shown in priority. If no priority concept defined yet, then choose one randomly
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                String sLog = "admob log: banner: banner onAdClicked: id " + ADMOB_BANNER_PLACEMENT;
                AdUnit adUnit = getAdUnitForAdUnitId(ADMOB_BANNER_PLACEMENT);
                PSMopubAds.updateForAdClick(adUnit);
                PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "click");
            }

            @Override
            public void onAdClosed() {
                String sLog = "admob log: banner: banner onAdClosed: id " + ADMOB_BANNER_PLACEMENT;
            }

            @Override
            public void onAdFailedToLoad(int i) {
                String sLog = "admob log: banner: banner failed, " + i + " - " + ADMOB_BANNER_PLACEMENT;
                loadInProgress = false;
                isBannerLoaded = false;
                AdUnit adUnit = getAdUnitForAdUnitId(ADMOB_BANNER_PLACEMENT);
                PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "fail");
            }

            @Override
            public void onAdLeftApplication() {
                // This will happen when user taps on ad
                String sLog = "admob log: banner: banner onAdLeftApplication: id " + ADMOB_BANNER_PLACEMENT;
            }

            @Override
            public void onAdLoaded() {
                String sLog = "admob log: banner: banner loaded: id " + ADMOB_BANNER_PLACEMENT;
                loadInProgress = false;
                isBannerLoaded = true;
                AdUnit adUnit = getAdUnitForAdUnitId(ADMOB_BANNER_PLACEMENT);
                PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "success");
            }

            @Override
            public void onAdOpened() {
                String sLog = "admob log: banner: banner onAdOpened: id " + ADMOB_BANNER_PLACEMENT;
            }
        });

        // Revenue arrives in micros (1500 means 0.0015 units of the currency) and is tracked with
        // the mediation adapter name and the current screen.
        adView.setOnPaidEventListener(adValue -> {
            long revenueMicros = adValue.getValueMicros();
            Track.trackCounter("admob_ilrd", "banner", adView.getResponseInfo().getMediationAdapterClassName(), adValue.getCurrencyCode(), "" + adValue.getPrecisionType(), PSMopubAds.screen, "" + revenueMicros, "", "");
            String msg = String.format("Paid event of value %d in currency %s of precision %s%n from ad network %s.",
                    revenueMicros,
                    adValue.getCurrencyCode(),
                    adValue.getPrecisionType(),
                    adView.getResponseInfo().getMediationAdapterClassName());
        });

        // Set before Flutter is notified, so updateAdUnit calls that follow the notice reach load.
        isInitDone = true;
        JSONObject jsonObject = PSMopubAds.getBaseParamsForDartCall("initComplete", null);
        try {
            jsonObject.put("mType", 2);
            jsonObject.put("isPayer", User.get().getIsPayer());
            jsonObject.put("variant", 0);
        } catch (Exception e) {
            // ignored
        }
        FlutterBridge.sendDataToFlutterModule(jsonObject.toString(), false);
    }

    /**
     * Stores the unit by name only; getAdUnitForAdUnitId cannot find it by id until updateAdUnit
     * adds the mapping.
     */
    public static void initAdUnit(AdUnit adUnit) {
        adUnitsMap.put(adUnit.getName(), adUnit);
    }

    /**
     * Returns true once the request is posted to the UI thread; the outcome comes later through
     * the listener. With no view it tracks request_fail and returns false.
     */
    public static boolean load() {
        AdUnit adUnit = getAdUnitForAdUnitId(ADMOB_BANNER_PLACEMENT);
        if (adView == null) {
            PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "request_fail");
            return false;
        }
        activity.runOnUiThread(() -> {
            PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "request");
            loadInProgress = true;
            if (!adSizeSet) {
                AdSize adSize = getAdSize();
                adView.setAdSize(adSize);
                adSizeSet = true;
            }
            AdRequest adRequestBanner = new AdRequest.Builder().build();
            adView.loadAd(adRequestBanner);
            // Requested while not wanted, so the view is hidden until showPlacement makes it
            // visible.
            if (!shouldShow) {
                adView.setVisibility(View.GONE);
            }
            // @TODO: Timer for banner load failure
        });
        return true;
    }

    /**
     * Resets view and load state, but shouldShow, isInitDone and both maps keep their values, so
     * an updateAdUnit after this reaches load and tracks request_fail.
     */
    public static void onDestroy() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        activity = null;
        adSizeSet = false;
        isBannerLoaded = false;
        loadInProgress = false;
    }

    public static void onPause() {
        if (adView != null) {
            adView.pause();
        }
    }

    public static void onResume() {
        if (adView != null) {
            adView.resume();
        }
    }

    public static void setActivity(Activity activity) {
        PSAdmobBanners.activity = activity;
    }

    public static void setShouldShowPlacement(boolean _shouldShow) {
        PSAdmobBanners.shouldShow = _shouldShow;
    }

    /**
     * Order matters: a pending load returns false, an unloaded banner starts loading through
     * getBids, and only a loaded banner with a view is made visible.
     */
    public static boolean showPlacement(String sScreen, String sPuzzleInfo) {
        String sOldScreen = PSMopubAds.screen;
        PSMopubAds.screen = sScreen;
        PSMopubAds.puzzleInfo = sPuzzleInfo;
        setShouldShowPlacement(true);
        if (loadInProgress) {
            return false; // There is a load already in progress. Let it get completed.
        }
        if (!isBannerLoaded) {
            return getBids(0);
        }
        if (adView != null) {
            activity.runOnUiThread(() -> {
                adView.setVisibility(View.VISIBLE);
                // A view event is sent only when the screen changes; showing again on the same
                // screen sends none.
                if (!sOldScreen.equals(sScreen)) {
                    PSMopubAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(ADMOB_BANNER_PLACEMENT), "view");
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Before init the unit is ignored here. After init it is mapped both ways, the banner id is
     * re-read and a load starts.
     */
    public static void updateAdUnit(AdUnit adUnit) {
        if (!isInitDone) {
            // Dont get into adloading till init is done
            // AdUnit is already saved by internal calling. Just wont get reflected as load will not happen
            return;
        } else {
            // isInitDone: Load
            // Creating the mapping between adUnitId and placement
            adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
            adUnitsMap.put(adUnit.getName(), adUnit);
            updateBannerPlacement();
            load();
        }
    }

    private static void updateBannerPlacement() {
        ADMOB_BANNER_PLACEMENT = AdsGameSpecific.getAdmobBannerId();
    }

    /**
     * Returns false unconditionally.
     */
    public static boolean areAdmobBannersEnabled() {
        return false;
    }
}
