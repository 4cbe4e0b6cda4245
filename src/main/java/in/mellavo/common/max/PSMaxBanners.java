/*
 * Manages one shared MAX banner view through static state. Ad units are registered by name with
 * initAdUnit, and init then picks the banner unit, builds the view, attaches it to the activity's
 * content view and wires its listeners. After that, load, showPlacement and hidePlacement drive
 * the view. onLoaded and onAdLoadFailed update the loaded and in-progress flags and send tracking,
 * and onLoaded shows the banner if a show was requested during the load. A price ceiling that
 * arrives before a matching view exists is held and replayed by init and load. setActivity must
 * run before init and before any UI call.
 */
package in.mellavo.common.max;

import android.app.Activity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;

import in.mellavo.AdsGameSpecific;
import in.mellavo.GameSpecific;
import in.mellavo.Util;
import in.mellavo.common.AdUnit;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSAds;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;
import in.mellavo.common.amazon.PSAmazonAds;
import in.mellavo.common.amazon.PSAmazonBannerAds;

import java.util.Formatter;
import java.util.HashMap;
import java.util.Map;

public class PSMaxBanners {
    private static Activity activity;

    /**
     * Holds an ad unit id, not a placement name; it is the key into adUnitToPlacement and is empty
     * when no registered unit's name starts with BANNER.
     */
    private static String MAX_BANNER_PLACEMENT = "";
    private static boolean isBannerLoaded = false;
    private static boolean shouldShow = false;
    private static boolean isInitDone = false;
    private static boolean shouldShowFlutterBanner = false;
    /**
     * True from the moment a load is posted until onLoaded or onAdLoadFailed runs; while it is
     * true, showPlacement returns false before touching the view.
     */
    private static boolean loadInProgress = false;

    /**
     * Maps ad unit id to unit name; filled by updateBannerPlacement and updateAdUnit and read by
     * getAdUnitForAdUnitId.
     */
    private static HashMap<String, String> adUnitToPlacement = new HashMap<String, String>();
    /**
     * Maps unit name to AdUnit; a second unit with the same name replaces the first.
     */
    private static HashMap<String, AdUnit> adUnitsMap = new HashMap<String, AdUnit>();

    private static MaxAdView maxAdView;
    private static String keywords = null;
    private static Map<String, Object> localExtras = null;

    private static long adRequesTime = 0;

    /**
     * currentCPMCeilSet and cpmCeilPostImpression are numeric strings reported in load tracking;
     * cpmCeilValueToSet and cpmCeilAdUnitId hold a ceiling waiting for a view with that id and are
     * empty when nothing waits.
     */
    private static String currentCPMCeilSet = "";
    private static String cpmCeilAdUnitId = "";
    private static String cpmCeilValueToSet = "";
    private static String cpmCeilPostImpression = "";

    public static void setShouldShowFlutterBanner(boolean shouldShow) {
        shouldShowFlutterBanner = shouldShow;
    }

    public static boolean getShouldShowFlutterBanner() {
        return shouldShowFlutterBanner;
    }

    public static HashMap<String, AdUnit> getAdUnitsMap() {
        return adUnitsMap;
    }

    /**
     * Moves the banner into a new 50 dp RelativeLayout, but only if the banner already has a
     * parent. The layout from an earlier call is replaced. Bottom wins whenever
     * shouldDisplayBannerAtBottom is true.
     */
    public static void changeBannerPosition() {
        // Posted to the UI thread, so the move happens after the call returns; activity must
        // already be set.
        activity.runOnUiThread(() -> {
            RelativeLayout relativeLayout = new RelativeLayout(activity);
            FrameLayout frameLayout = AdsGameSpecific.getFrameLayout();

            // The wrapper height is 50 dp converted to pixels for this screen, for example 100 px
            // at a density of 2.0.
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            (int) TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    50,
                                    activity.getResources().getDisplayMetrics()));
            if (AdsGameSpecific.getIsBannerAtTop() && !AdsGameSpecific.shouldDisplayBannerAtBottom()) {
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);

            if (maxAdView != null && maxAdView.getParent() != null) {
                ViewGroup oldParent = (ViewGroup) maxAdView.getParent();
                oldParent.removeView(maxAdView);
                // The old parent is dropped from the frame layout only when it is a RelativeLayout
                // sitting directly in it, which is the wrapper an earlier call made; any other
                // parent stays where it is.
                if (oldParent instanceof RelativeLayout && oldParent.getParent() == frameLayout) {
                    frameLayout.removeView(oldParent);
                }

                frameLayout.addView(relativeLayout);
                relativeLayout.addView(maxAdView, params);
            }
        });
    }


    /**
     * The failure is charged to the current banner unit from MAX_BANNER_PLACEMENT, not to
     * adUnitId.
     */
    public static void onAdLoadFailed(String adUnitId, MaxError error) {
        Util.print("max log: banner: banner failed, " + error.toString() + " - " + MAX_BANNER_PLACEMENT);
        loadInProgress = false;
        isBannerLoaded = false;
        AdUnit adUnit = getAdUnitForAdUnitId(MAX_BANNER_PLACEMENT);
        PSAds.updatePlacementLoadStatus(isBannerLoaded, adUnit);


        // The error text is cut to at most 50 characters, so an 80-character message sends its
        // first 50 and a 20-character one is sent whole; the last field is the time since
        // adRequesTime.
        PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, "load_fail", error.toString().substring(0, Math.min(50, error.toString().length())), (Util.getCurrentTimestamp() - adRequesTime) + "");
    }

    public static void onAdClicked(MaxAd ad) {
        PSMaxAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(MAX_BANNER_PLACEMENT), "click", ad.getAdReviewCreativeId(), ad.getNetworkName());
    }

    public static void onLoaded(MaxAd maxAd) {
        Util.print("max log: banner: banner loaded: id " + MAX_BANNER_PLACEMENT + ", network " + maxAd.getNetworkName());
        // Both flags must be updated before showPlacement runs, or it would return early or call
        // getBids again instead of making the view visible.
        loadInProgress = false;
        isBannerLoaded = true;
        AdUnit adUnit = getAdUnitForAdUnitId(MAX_BANNER_PLACEMENT);
        PSAds.updatePlacementLoadStatus(isBannerLoaded, adUnit);
        if (shouldShow) {
            Util.print("max log: banner loaded - and being shown: " + MAX_BANNER_PLACEMENT);
            showPlacement(PSAds.screen, PSAds.puzzleInfo);
        }

        String genusField = "";

        try {
            Formatter formatter3 = new Formatter();
            // The field reads ceiling, post-impression ceiling, revenue when both ceilings are
            // set, and only the revenue otherwise, each with six decimals; for example "1.5", "2"
            // and 0.0012 give 1.500000,2.000000,0.001200.
            if (!currentCPMCeilSet.equals("") && !cpmCeilPostImpression.equals("")) {
                formatter3.format("%.6f", Double.parseDouble(currentCPMCeilSet));
                genusField = formatter3 + ",";
                formatter3.close();

                formatter3 = new Formatter();

                formatter3.format("%.6f", Double.parseDouble(cpmCeilPostImpression));
                genusField += formatter3 + ",";
                formatter3.close();
            }

            formatter3 = new Formatter();

            formatter3.format("%.6f", maxAd.getRevenue());
            genusField += formatter3.toString();

            formatter3.close();
        } catch (Exception e) {
            Analytics.logException(e);
        }
        Util.log("mediation : max : banner load tracking genus field " + genusField + " " + currentCPMCeilSet + " " + cpmCeilPostImpression);

        PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, "load", maxAd.getNetworkName(), genusField);
    }

    public static void onAdCollapsed(MaxAd ad) {

    }

    public static void onAdExpanded(MaxAd ad) {

    }

    public static void setActivity(Activity activity) {
        PSMaxBanners.activity = activity;
    }

    /**
     * Null or empty input is ignored. The ceiling goes on the view only when a view exists with
     * the same ad unit id; otherwise it is stored as pending and retried by init and load, and it
     * stays pending while the ids differ.
     */
    public static void setPriceCeilingCPM(String adUnitId, String price) {
        Util.print("mediation log: max: PCB: setPriceCeilingCPM " + adUnitId + " " + price);
        if (adUnitId == null || adUnitId.equals("") || price == null || price.equals("")) {
            return;
        }
        if (maxAdView != null) {
            if (maxAdView.getAdUnitId().equals(adUnitId)) {
                Util.print("mediation log: max: PCB: actual setPriceCeilingCPM " + adUnitId + " " + price);
                // Once applied, the value becomes both the current and the post-impression
                // ceiling, and the pending pair is cleared.
                maxAdView.setExtraParameter("mCv4b", price);
                currentCPMCeilSet = price;
                cpmCeilPostImpression = price;
                cpmCeilValueToSet = "";
                cpmCeilAdUnitId = "";
            } else {
                cpmCeilValueToSet = price;
                cpmCeilAdUnitId = adUnitId;
            }
        } else {
            cpmCeilValueToSet = price;
            cpmCeilAdUnitId = adUnitId;
        }
    }

    /**
     * Changes only the value reported in the next load tracking; nothing is set on the view.
     */
    public static void newCPMCeilAfterBannerImpressionReceived(String cpmCeilAfterImpressionReceived) {
        cpmCeilPostImpression = cpmCeilAfterImpressionReceived;
    }

    public static void initAdUnit(AdUnit adUnit) {
        // Fills only adUnitsMap; the id-to-name mapping waits for updateBannerPlacement.
        adUnitsMap.put(adUnit.getName(), adUnit);
    }

    /**
     * The screen and puzzle info are recorded even when hiding, and shouldShow is cleared so that
     * a load finishing later keeps the banner hidden. Returns true whether or not a view exists.
     */
    public static boolean hidePlacement(String screen, String puzzleInfo) {
        PSAds.screen = screen;
        PSAds.puzzleInfo = puzzleInfo;
        setShouldShowPlacement(false);
        if (maxAdView != null) {
            activity.runOnUiThread(() -> {
                maxAdView.setVisibility(View.GONE);
                maxAdView.stopAutoRefresh();
                PSMaxAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(MAX_BANNER_PLACEMENT), "hidden", "", "");
            });
        }
        return true;
    }

    static public boolean getBids(int counter) {
        if (maxAdView == null) {
            return false;
        }
        load();
        return true;

    }

    /**
     * Returns false only when the current unit is unknown or no view exists; true means the
     * request was posted, not that the ad loaded.
     */
    public static boolean load() {
        AdUnit adUnit = getAdUnitForAdUnitId(MAX_BANNER_PLACEMENT);
        if (adUnit == null) {
            return false;
        }
        if (maxAdView == null) {
            PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, "request_fail", "", "");
            return false;
        }
        activity.runOnUiThread(() -> {
            PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, "request", "", "");
            loadInProgress = true;
            Util.log("mediation log: max: banner: load call " + maxAdView.getAdUnitId() + " " + MAX_BANNER_PLACEMENT);
            // When updateAdUnit has switched MAX_BANNER_PLACEMENT, the old view is detached and
            // destroyed and init builds a new one; the rest of this block reads the static field,
            // so it works on the new view.
            if (!maxAdView.getAdUnitId().equals(MAX_BANNER_PLACEMENT)) {
                Track.trackCounter("ad_tracking_max", adUnit.getTrackP(), "banner_unit_changed", PSAds.screen, maxAdView.getAdUnitId(), MAX_BANNER_PLACEMENT, "", "", "");
                if (maxAdView.getParent() != null) {
                    ((ViewGroup) maxAdView.getParent()).removeView(maxAdView);
                }
                maxAdView.destroy();
                init();
            }
            maxAdView.setPlacement(adUnit.getName());
            if (!cpmCeilValueToSet.equals("")) {
                setPriceCeilingCPM(cpmCeilAdUnitId, cpmCeilValueToSet);
            }
            adRequesTime = Util.getCurrentTimestamp();
            // When PSAmazonAds reports banner bids enabled, the request goes through
            // PSAmazonBannerAds with this view instead of loadAd.
            if (PSAmazonAds.isAmazonBannerAdsEnabled()) {
                PSAmazonBannerAds.getAmazonBannerBids(maxAdView);
            } else {
                maxAdView.loadAd();
            }

            // With no pending show, the banner loads hidden with auto-refresh stopped, and
            // showPlacement makes it visible later.
            if (!shouldShow) {
                maxAdView.setVisibility(View.GONE);
                maxAdView.stopAutoRefresh();
            }
        });
        return true;
    }

    public static boolean showPlacement(String screen, String puzzleinfo) {
        // The old screen is captured first so that a view event is tracked only when the screen
        // changes.
        String prev_screen = PSAds.screen;
        PSAds.screen = screen;
        PSAds.puzzleInfo = puzzleinfo;
        setShouldShowPlacement(true);
        if (AdsGameSpecific.shouldChangeBannerPosition()) {
            changeBannerPosition();
        }
        // Checks run in order: a load in flight returns false, no view returns false, and an
        // unloaded banner starts a load whose onLoaded shows it because shouldShow is now true.
        if (loadInProgress) {
            return false;
        }
        if (maxAdView == null) {
            return false;
        }
        if (!isBannerLoaded) {
            return getBids(0);
        }
        if (maxAdView != null) {
            activity.runOnUiThread(() -> {
                maxAdView.setVisibility(View.VISIBLE);
                maxAdView.startAutoRefresh();
                if (!prev_screen.equals(screen)) {
                    PSMaxAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(MAX_BANNER_PLACEMENT), "view", PSUtil.isOnline() + "", "");
                }

            });
            return true;
        }
        return false;
    }

    public static void init() {
        updateBannerPlacement();
        // Needs setActivity and registered units first; with no BANNER unit the view is built with
        // an empty id. The view is attached here but not loaded.
        maxAdView = new MaxAdView(MAX_BANNER_PLACEMENT, activity);
        GameSpecific.setFlutterBannerBackgroundColor(maxAdView);
        // Stretch to the width of the screen for banners to be fully functional
        maxAdView.setExtraParameter("adaptive_banner", "true");
        int heightDp = MaxAdFormat.BANNER.getAdaptiveSize(activity).getHeight();
        int heightPx = AppLovinSdkUtils.dpToPx(activity, heightDp);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPx);
        if (AdsGameSpecific.getIsBannerAtTop()) {
            params.gravity = Gravity.TOP;
        } else {
            params.gravity = Gravity.BOTTOM;
        }
        maxAdView.setLayoutParams(params);

        ViewGroup rootView = activity.findViewById(android.R.id.content);
        rootView.addView(maxAdView);

        Util.print("max log: banner: calling to load banner " + MAX_BANNER_PLACEMENT);

        maxAdView.setRevenueListener(GameSpecific.getActivity());
        maxAdView.setListener(GameSpecific.getActivity());
        maxAdView.setAdReviewListener(GameSpecific.getActivity());
        // From here on, updateAdUnit takes effect instead of returning early.
        isInitDone = true;
        if (!cpmCeilValueToSet.equals("")) {
            setPriceCeilingCPM(cpmCeilAdUnitId, cpmCeilValueToSet);
        }
    }

    public static void setShouldShowPlacement(boolean shouldShow) {
        PSMaxBanners.shouldShow = shouldShow;
    }

    private static void updateBannerPlacement() {
        // Walks adUnitsMap in HashMap order, mapping each visited id to its name, and stops at the
        // first name starting with BANNER. Units after it are not mapped on this pass, and when
        // several names start with BANNER the pick depends on iteration order.
        for (Map.Entry<String, AdUnit> entry : adUnitsMap.entrySet()) {
            AdUnit adUnit = entry.getValue();
            adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
            if (adUnit.getName().startsWith("BANNER")) {
                MAX_BANNER_PLACEMENT = adUnit.getAdUnitId();
                return;
            }
        }
        MAX_BANNER_PLACEMENT = "";
    }

    public static void updateAdUnit(AdUnit adUnit) {
        // Ignored until init has run; after that the unit is registered, the banner unit is picked
        // again and a new load is posted.
        if (!isInitDone) {
            return;
        }
        adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
        adUnitsMap.put(adUnit.getName(), adUnit);
        updateBannerPlacement();
        load();
    }

    public static AdUnit getAdUnitForAdUnitId(String adUnitId) {
        try {
            // An unknown id gives a null name, and the HashMap lookup with that null key returns
            // null, so the result is null.
            String placement = adUnitToPlacement.get(adUnitId);
            return adUnitsMap.get(placement);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void setKeywords(String keywords) {
        Log.e("TripCross", "max log: banner: setting keywords - " + PSMaxBanners.keywords + " - " + keywords);
    }

    public static void setLocalExtras(Map<String, Object> local_extras) {
        Util.print("max log: banner: setting local extras - " + PSMaxBanners.localExtras + " - " + local_extras);
    }

}
