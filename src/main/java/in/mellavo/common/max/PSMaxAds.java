/*
 * Routes ad work for the MAX mediation SDK to three per-format managers (banners, interstitials
 * and rewarded videos), using a numeric ad type where 1 is interstitial, 2 banner and 3 rewarded.
 * Game-side callers pass placement names, often as ':'-separated lists, and these are resolved to
 * AdUnit objects merged from the three managers' maps. SDK callbacks arrive with an ad unit id and
 * are dispatched by asking the rewarded and interstitial managers whether they own that id.
 * Startup is gated: init stores the activity and starts the SDK, grantConsent or revokeConsent
 * records a consent answer, and checkAndInitAdUnits initialises the managers once, only after the
 * SDK, the Dart-side unit computation and consent (or the game's privacy flag) are all ready.
 * Revenue, latency and creative callbacks also become tracking counters, Adjust and Firebase data,
 * and a Flutter message for banner impressions.
 */
package in.mellavo.common.max;

import android.app.Activity;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.mediation.MaxReward;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.google.firebase.analytics.FirebaseAnalytics;

import in.mellavo.AdsGameSpecific;
import in.mellavo.Game;
import in.mellavo.GameSpecific;
import in.mellavo.common.AdUnit;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSAds;
import in.mellavo.common.PSUtil;
import in.mellavo.common.PSXpromoAds;
import in.mellavo.common.Track;
import in.mellavo.common.amazon.PSAmazonAds;
import in.mellavo.common.flutter.FlutterBridge;

import io.flutter.plugin.common.j;

import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

public class PSMaxAds {

    public static String puzzleInfo = "";
    public static String screen = "";

    /**
     * Set by init and passed to the SDK, the managers, Firebase and runOnUiThread, so init must
     * run before any other method that uses it.
     */
    private static Activity activity;
    /**
     * consentChecked turns true after either grantConsent or revokeConsent, so it means a consent
     * answer exists, not that consent was given; maxInitComplete turns true inside the SDK init
     * callback. checkAndInitAdUnits reads both.
     */
    private static Boolean consentChecked = false, maxInitComplete=false;
    /**
     * Read by getShouldAdjustTrackRevenue and written by its setter; onAdRevenuePaid reads
     * PSAds.getShouldAdjustTrackRevenue() rather than this field.
     */
    private static Boolean shouldAdjustTrackRevenue = true;

    /**
     * Per-session variants, written only by updateSessionDataReceivedFromDart and read through the
     * three getters; they hold 0 until that call arrives.
     */
    private static int bannerVariant=0, interstitialVariant=0, videoVariant=0;

    /**
     * One-shot guard: once true, later checkAndInitAdUnits calls skip the init block, so the
     * managers are initialised at most once while the class stays loaded.
     */
    public static boolean adUnitsInitDone=false;

    public static void checkAndInitAdUnits() {


        // Logs every attempt together with the state of each gate, so the counter shows which
        // condition held initialisation back.
        Track.trackCounter("ad_tracking", "w2e", "checkAndInitAdUnits", "" + PSAds.isDartUnitsComputed(), ""+maxInitComplete, ""+consentChecked, ""+AdsGameSpecific.getGamePrivacyPolicyStatus(), "", "");

        // All four conditions must hold: the Dart side has computed the unit ids, the SDK has
        // finished initialising, a consent answer exists or the game's privacy status is true, and
        // this block has not run yet. This method is called from the SDK callback and from both
        // consent methods, so whichever of those finishes last is the call that passes.
        if(PSAds.isDartUnitsComputed() && maxInitComplete && (consentChecked || AdsGameSpecific.getGamePrivacyPolicyStatus())
                && !adUnitsInitDone) {

            // Set before any work starts, so a later call sees it and returns without scheduling a
            // second round.
            adUnitsInitDone = true;

            // Runs on the calling thread, before the three format managers are scheduled.
            PSAmazonAds.init(activity);

            //run load on ui thread
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    PSMaxBanners.init();
                    PSMaxInterstitials.init();
                    PSMaxRewardedVideos.init();

                }
            });

        }
    }

    /**
     * Only fills in the SDK user identifier when it is null or empty, so an identifier that is
     * already set is kept and PSAds.getUid() is not consulted.
     */
    public static void checkAndSetUid() {
        String currentUid = AppLovinSdk.getInstance(activity).getUserIdentifier();
        if(currentUid == null || currentUid.equals("")) {
            setUid(PSAds.getUid());
        }
    }

    public static boolean checkIfConsentChecked() {
        return consentChecked;
    }

    /**
     * Looks up by SDK ad unit id, asking the rewarded manager first, then interstitials, then
     * banners, and returns null when none of them owns the id.
     */
    public static AdUnit getAdUnitForAdUnitId(String adUnitId) {
        AdUnit au = PSMaxRewardedVideos.getAdUnitForAdUnitId(adUnitId);
        if(au == null) {
            au = PSMaxInterstitials.getAdUnitForAdUnitId(adUnitId);
            if(au == null) {
                au = PSMaxBanners.getAdUnitForAdUnitId(adUnitId);
            }
        }
        return au;
    }

    /**
     * Builds a fresh merged map on every call. putAll runs in rewarded, interstitial, banner
     * order, so if two managers used the same placement name, the banner entry would replace the
     * others. Returns null for an unknown name.
     */
    public static AdUnit getAdUnitForPlacementName(String placementName) {
        HashMap < String, AdUnit > adUnits = new HashMap < String, AdUnit > ();
        adUnits.putAll(PSMaxRewardedVideos.getAdUnitsMap());
        adUnits.putAll(PSMaxInterstitials.getAdUnitsMap());
        adUnits.putAll(PSMaxBanners.getAdUnitsMap());
        AdUnit au = adUnits.get(placementName);
        return au;
    }

    /**
     * Same merge as getAdUnitForPlacementName, keyed by placement name, returned whole so
     * updateAdUnits can iterate over every known unit.
     */
    public static HashMap<String, AdUnit> getAdUnitsByName(){
        HashMap < String, AdUnit > adUnits = new HashMap < String, AdUnit > ();
        adUnits.putAll(PSMaxRewardedVideos.getAdUnitsMap());
        adUnits.putAll(PSMaxInterstitials.getAdUnitsMap());
        adUnits.putAll(PSMaxBanners.getAdUnitsMap());
        return adUnits;
    }

    public static int getMaxBannerVariant()
    {
        return bannerVariant;
    }

    public static int getMaxInterstitialVariant()
    {
        return interstitialVariant;
    }

    public static int getMaxVideoVariant()
    {
        return videoVariant;
    }

    // 1 - interstitial, 2 - banner, 3 - rewarded
    public static int getMediationAdTypeForAdUnitId(String adUnitId) {

        // Never returns 0: any id that the rewarded and interstitial managers do not claim, an
        // unknown id included, falls into the banner branch, so the callback dispatchers below
        // treat it as a banner.
        int ret = 0;

        if(PSMaxRewardedVideos.isRewardedVideoAdUnit(adUnitId)) {
            ret = 3;
        } else if(PSMaxInterstitials.isInterstitialAdUnit(adUnitId)){
            ret = 1;
        } else{
            ret = 2;
        }

        return ret;
    }

    /**
     * Turns the numeric type into the name used in latency rows. For example, an id owned by the
     * rewarded manager gives 3 and then "REWARDED". The lookup only yields 1, 2 or 3, so the empty
     * default is not reached through this path.
     */
    public static String getMediationAdTypeFormatForAdUnitId(String adUnitId) {
        int adType = getMediationAdTypeForAdUnitId(adUnitId);
        String format = "";
        switch (adType) {
            case 2:
                format = "BANNER";
                break;
            case 1:
                format = "INTERSTITIAL";
                break;
            case 3:
                format = "REWARDED";
                break;
            default:
                format = "";
                break;
        }

        return format;
    }

    public static boolean getShouldAdjustTrackRevenue() {
        return shouldAdjustTrackRevenue;
    }

    /**
     * Records consent as given in the SDK (consent on, do-not-sell off), mirrors it into PSAds and
     * marks consent as answered. Passing isInitAdPlayers as true skips the init check here,
     * leaving it to another caller such as the SDK init callback.
     */
    public static void grantConsent(boolean isInitAdPlayers) {
        Track.trackCounter("consent", "max_mediation", "true", "", "", "", "", "", "");

        AppLovinPrivacySettings.setHasUserConsent(true, activity);
        AppLovinPrivacySettings.setDoNotSell(false, activity);

        PSAds.updateCurrentConsentStatus(true);
        consentChecked = true;

        try {
            // Reads the flag back from the SDK, so the counter records what the SDK holds. A
            // failure here is logged and does not stop the init check below.
            Track.trackCounter("consent_sdk", "max_mediation", AppLovinPrivacySettings.hasUserConsent(activity) + "", "", "", "", "", "", "");
        } catch (Exception e) {
            e.printStackTrace();
            Analytics.logException(e);
        }

        if(!isInitAdPlayers) {
            checkAndInitAdUnits();
        }
    }

    /**
     * Only banner units whose psAdType is not 4 delegate to the banner manager, with the CPM
     * ceiling and CPM strings. Interstitial and rewarded units return false.
     */
    public static boolean hidePlacement(String placementName, String cpmCeiling, String cpm) {

        AdUnit au = getAdUnitForPlacementName(placementName);

        // An unknown placement name also tells the banner manager not to show its placement, then
        // returns false.
        if(au == null) {
            PSMaxBanners.setShouldShowPlacement(false);
            return false;
        }

        int adType = au.getMediationAdType();

        if(adType == 2 && au.getPsAdType() != 4) {
            return PSMaxBanners.hidePlacement(cpmCeiling, cpm);
        }

        return false;
    }

    /**
     * Order matters. The activity is stored and handed to the three managers first because the uid
     * check, the SDK calls and the later init all use it. The ad unit maps are built before the
     * SDK starts, so they exist when the init callback reaches checkAndInitAdUnits.
     */
    public static void init(Activity activity) {
        PSMaxAds.activity = activity;

        PSMaxBanners.setActivity(activity);
        PSMaxInterstitials.setActivity(activity);
        PSMaxRewardedVideos.setActivity(activity);

        AdsGameSpecific.initAdUnitMaps();

        checkAndSetUid();

        AppLovinSdk.getInstance(activity).setMediationProvider("max");
        AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener()
        {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
            {
                // Marked complete before the gate check so checkAndInitAdUnits sees it. Without
                // consent or the privacy flag, the units are left for grantConsent or
                // revokeConsent to initialise. Exceptions from the check are swallowed inside the
                // callback.
                maxInitComplete = true;
                try{

                    if(AdsGameSpecific.getGamePrivacyPolicyStatus() || consentChecked)
                    {
                        checkAndInitAdUnits();
                    }
                }
                catch (Exception ex){}
            }
        });
    }

    /**
     * Takes placement names joined by ':', for example "VIDEO_1:VIDEO_2", and returns true at the
     * first name isPlacementAvailable accepts, without checking the rest.
     */
    public static boolean isAnyPlacementAvailable(String placements) {
        String[] placementsArray = placements.split(":");
        for (int i = 0; i < placementsArray.length; i++) {
            String placementName = placementsArray[i];
            boolean isE = isPlacementAvailable(placementName);
            if(isE) {
                return true;
            }
        }

        //fall back to xpromo ads only when no regular mediation ad is ready for the requested placements
        if(PSXpromoAds.canShowPSXpromoAds() && PSXpromoAds.checkIfOnlyRewardedVideosReq(placementsArray)) {
            return true;
        }

        return false;
    }

    /**
     * A banner counts as available whenever its unit is known, with no load check. Interstitials
     * ask their manager. Rewarded placements also pass whenever PSXpromoAds.canShowPSXpromoAds()
     * is true. An unknown name or a type outside 1 to 3 returns false.
     */
    public static boolean isPlacementAvailable(String placementName) {
        AdUnit au = getAdUnitForPlacementName(placementName);
        if(au == null) {
            return false;
        }
        int adType = au.getMediationAdType();

        switch (adType) {
            case 2:
                return true;
            case 1:
                return PSMaxInterstitials.isPlacementAvailable(placementName);
            case 3:
                return PSMaxRewardedVideos.isPlacementAvailable(placementName) || PSXpromoAds.canShowPSXpromoAds();
        }

        return false;
    }

    /**
     * Only interstitial (1) and rewarded (3) keep a playing flag; banners and any other value give
     * false.
     */
    public static boolean isPlacementPlaying(int adType) {
        boolean returnValue = false;
        switch (adType) {
            case 1:
                returnValue = PSMaxInterstitials.getIsPlacementPlaying();
                break;
            case 3:
                returnValue = PSMaxRewardedVideos.getIsPlacementPlaying();
                break;
        }
        return returnValue;
    }

    /**
     * Dispatches a load by the unit's type. The banner manager's load takes no unit and is skipped
     * for psAdType 4. An unknown placement does nothing.
     */
    public static void loadAdForPlacement(String placementName) {
        AdUnit au = getAdUnitForPlacementName(placementName);
        if(au == null) {
            return;
        }
        int adType = au.getMediationAdType();

        switch (adType) {
            case 1:
                PSMaxInterstitials.loadAdForPlacement(au);
                break;
            case 3:
                PSMaxRewardedVideos.loadAdForPlacement(au);
                break;
            case 2:
                if(au.getPsAdType() != 4) {
                    PSMaxBanners.load();
                }
                break;
        }

    }

    /**
     * Loads every name in the ':'-separated list, unlike isAnyPlacementAvailable, which stops at
     * the first hit.
     */
    public static void loadAdForPlacements(String placements) {
        String[] placementsArray = placements.split(":");
        for (int i = 0; i < placementsArray.length; i++) {
            String placementName = placementsArray[i];
            loadAdForPlacement(placementName);
        }
    }

    /**
     * Requests bids from the manager for adType and passes placementType through. For banners, a
     * placementType of 4 returns false without calling the manager; any adType outside 1 to 3 also
     * returns false.
     */
    public static boolean loadMediationAdType(int adType, int placementType) {

        boolean retValue = false;

        switch (adType) {
            case 2:
                if(placementType != 4) {
                    retValue = PSMaxBanners.getBids(placementType);
                }
                break;
            case 1:
                retValue = PSMaxInterstitials.getBids(placementType);
                break;
            case 3:
                retValue = PSMaxRewardedVideos.getBids(placementType);
                break;
        }

        return retValue;
    }

    public static void newCPMCeilAfterBannerImpressionReceived(String newCPMCeil) {

        PSMaxBanners.newCPMCeilAfterBannerImpressionReceived(newCPMCeil);
    }

    public static void onAdClicked(MaxAd maxAd) throws Exception {
        String msg = "max mediation: onAdClicked " + maxAd.getPlacement();
        String adUnitId = maxAd.getAdUnitId();
        // The comeback-notification delay is taken from Game for the clicked format and then
        // passed to GameSpecific.setAdClickComebackNotif. Since the type lookup only yields 1, 2
        // or 3, one of the three offsets is always used. Exceptions from these calls propagate to
        // the caller, as the signature declares.
        int delay = 0;
        Game g = Game.get();
        int adType = getMediationAdTypeForAdUnitId(adUnitId);
        switch (adType) {
            case 1:
                 delay = g.getInterstitialAdClickComebackNotifTimeOffset();
                PSMaxInterstitials.onAdClicked(maxAd);
                break;
            case 3:
                delay = g.getW2eVideoAdClickComebackNotifTimeOffset();
                PSMaxRewardedVideos.onAdClicked(maxAd);
                break;
            case 2:
                 delay = g.getBannerAdClickComebackNotifTimeOffset();
                PSMaxBanners.onAdClicked(maxAd);
                break;
        }

        GameSpecific.setAdClickComebackNotif(delay);

    }

    /**
     * Collapse events, and expand events in onAdExpanded, go only to the rewarded and banner
     * managers; an id that resolves to an interstitial is ignored.
     */
    public static void onAdCollapsed(MaxAd maxAd) {
        String msg = "max mediation: onAdCollapsed " + maxAd.getPlacement();
        String adUnitId = maxAd.getAdUnitId();
        int adType = getMediationAdTypeForAdUnitId(adUnitId);
        switch (adType) {
            case 1:
                //nothing defined for interstitials
                break;
            case 3:
                PSMaxRewardedVideos.onAdCollapsed(maxAd);
                break;
            case 2:
                PSMaxBanners.onAdCollapsed(maxAd);
                break;
        }
    }

    /**
     * Display failures, and the display and hide events below, go only to the interstitial and
     * rewarded managers; an id that resolves to a banner is dropped.
     */
    public static void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
        String msg = "max mediation: onAdDisplayFailed " + maxAd.getPlacement();
        String adUnitId = maxAd.getAdUnitId();
        int adType = getMediationAdTypeForAdUnitId(adUnitId);
        switch (adType) {
            case 1:
                PSMaxInterstitials.onAdDisplayFailed(maxAd, maxError);
                break;
            case 3:
                PSMaxRewardedVideos.onAdDisplayFailed(maxAd, maxError);
                break;
            case 2:
                //banners do not have
                break;
        }
    }

    public static void onAdDisplayed(MaxAd maxAd) {
        String msg = "max mediation: onAdDisplayed " + maxAd.getPlacement() + " " + maxAd.getNetworkName();
        String adUnitId = maxAd.getAdUnitId();
        int adType = getMediationAdTypeForAdUnitId(adUnitId);
        switch (adType) {
            case 1:
                PSMaxInterstitials.onAdDisplayed(maxAd);
                break;
            case 3:
                PSMaxRewardedVideos.onAdDisplayed(maxAd);
                break;
            case 2:
                //banners do not have
                break;
        }
    }

    public static void onAdExpanded(MaxAd maxAd) {
        String msg = "max mediation: onAdExpanded " + maxAd.getPlacement();
        String adUnitId = maxAd.getAdUnitId();
        int adType = getMediationAdTypeForAdUnitId(adUnitId);
        switch (adType) {
            case 1:
                // interstitials do not have
                break;
            case 3:
                PSMaxRewardedVideos.onAdExpanded(maxAd);
                break;
            case 2:
                PSMaxBanners.onAdExpanded(maxAd);
                break;
        }
    }

    public static void onAdHidden(MaxAd maxAd) {
        String msg = "max mediation: onAdHidden " + maxAd.getPlacement();
        String adUnitId = maxAd.getAdUnitId();
        int adType = getMediationAdTypeForAdUnitId(adUnitId);
        switch (adType) {
            case 1:
                PSMaxInterstitials.onAdHidden(maxAd);
                break;
            case 3:
                PSMaxRewardedVideos.onAdHidden(maxAd);
                break;
            case 2:
                //banners do not have
                break;
        }
    }

    public static void onAdLoadFailed(String adUnitId, MaxError maxError) {
        String msg = "max mediation: onAdLoadFailed " + adUnitId + ", "+maxError.getMessage();

        // With latency variant 1, the waterfall is reported before dispatch. Each network adds
        // name@placement_id@seconds@loadStateOrdinal#, where seconds has five decimals in
        // Locale.US; for example, 1234 ms becomes 1.23400.
        if(AdsGameSpecific.getAdmonLatencyVariant() == 1) {
            StringBuilder stringBuilder = new StringBuilder();
            for (MaxNetworkResponseInfo networkResponseInfo : maxError.getWaterfall().getNetworkResponses()) {
                stringBuilder.append(networkResponseInfo.getMediatedNetwork().getName()).append("@").append(networkResponseInfo.getCredentials().getString("placement_id")).append("@").append(String.format(Locale.US, "%.5f", networkResponseInfo.getLatencyMillis() / 1000.0)).append("@").append(networkResponseInfo.getAdLoadState().ordinal()).append("#");
            }
        /*
            network - String: the network name
            creative - String: the placement_id for the bidding
            latency - double: the time taken by the bid
            loadState - int: ordinal of the ad load state
             */
            Track.trackLatency("ad_tracking_max_l", getMediationAdTypeFormatForAdUnitId(adUnitId) + "@" + maxError.getWaterfall().getName(), maxError.getWaterfall().getTestName(), "" + String.format(Locale.US, "%.5f", maxError.getWaterfall().getLatencyMillis() / 1000.0), "", "-1", adUnitId, "", "");

            // Second latency row, carrying the per-network string. The row above carried the
            // waterfall test name and total latency, with "-1" in the slot that onAdLoaded uses
            // for the winner's latency.
            Track.trackLatency("ad_tracking_max_l", getMediationAdTypeFormatForAdUnitId(adUnitId) + "@" + maxError.getWaterfall().getName(), stringBuilder.toString(), "", "", "", adUnitId, "", "");
        }
        // Dispatch happens whether or not latency was tracked. Unlike the display callbacks,
        // banners also receive load failures.
        int adType = getMediationAdTypeForAdUnitId(adUnitId);
        switch (adType) {
            case 1:
                PSMaxInterstitials.onAdLoadFailed(adUnitId, maxError);
                break;
            case 3:
                PSMaxRewardedVideos.onAdLoadFailed(adUnitId, maxError);
                break;
            case 2:
                PSMaxBanners.onAdLoadFailed(adUnitId, maxError);
                break;
        }
    }

    public static void onAdLoaded(MaxAd maxAd) {
        String msg = "max mediation: onAdLoaded " + maxAd.getPlacement() + " " + maxAd.getNetworkName();

        // Builds the same per-network string as onAdLoadFailed, but the loop stops after the first
        // network in AD_LOADED state, so the string ends with the winning network and networks
        // after it are left out.
        if(AdsGameSpecific.getAdmonLatencyVariant() == 1) {
            StringBuilder stringBuilder = new StringBuilder();
            // Stays -1 when no network reports AD_LOADED; the summary row then formats it as
            // -0.00100.
            long winningAdLoadLatencyMillis = -1l;
            for (MaxNetworkResponseInfo networkResponseInfo : maxAd.getWaterfall().getNetworkResponses()) {
                stringBuilder.append(networkResponseInfo.getMediatedNetwork().getName()).append("@").append(networkResponseInfo.getCredentials().getString("placement_id")).append("@").append(String.format(Locale.US, "%.5f", networkResponseInfo.getLatencyMillis() / 1000.0)).append("@").append(networkResponseInfo.getAdLoadState().ordinal()).append("#");
                //stop at the winning network and keep its load latency
                if (networkResponseInfo.getAdLoadState() == MaxNetworkResponseInfo.AdLoadState.AD_LOADED) {
                    winningAdLoadLatencyMillis = networkResponseInfo.getLatencyMillis();
                    break;
                }
            }

        /*
        network - String: the network name
        creative - String: the placement_id for the bidding
        latency - double: the time taken by the bid
        loadState - int: ordinal of the ad load state
        */
            Track.trackLatency("ad_tracking_max_l", getMediationAdTypeFormatForAdUnitId(maxAd.getAdUnitId()) + "@" + maxAd.getWaterfall().getName(), maxAd.getWaterfall().getTestName(), "" + String.format(Locale.US, "%.5f", maxAd.getWaterfall().getLatencyMillis() / 1000.0), maxAd.getNetworkName() + "@" + maxAd.getNetworkPlacement(), "" + String.format(Locale.US, "%.5f", winningAdLoadLatencyMillis / 1000.0), maxAd.getAdUnitId(), "", "");

            // Second row, holding the per-network string. The first row added the winning network
            // name and placement and its own load latency.
            Track.trackLatency("ad_tracking_max_l", getMediationAdTypeFormatForAdUnitId(maxAd.getAdUnitId()) + "@" + maxAd.getWaterfall().getName(), stringBuilder.toString(), "", "", "", maxAd.getAdUnitId(), "", "");
        }

        String adUnitId = maxAd.getAdUnitId();
        int adType = getMediationAdTypeForAdUnitId(adUnitId);
        switch (adType) {
            case 1:
                PSMaxInterstitials.onAdLoaded(maxAd);
                break;
            case 3:
                PSMaxRewardedVideos.onAdLoaded(maxAd);
                break;
            // Banner loads are the only type that also triggers an Analytics event here.
            case 2:
                PSMaxBanners.onLoaded(maxAd);
                Analytics.triggerAdsAdjustEvents("xol611");
                break;
        }
    }

    public static void onAdRevenuePaid(MaxAd ad) {

        try {

            // The revenue string that is tracked is the encrypted_cpm ad value when the ad has
            // one, otherwise the plain revenue as text. A failed read leaves encryptedCpm empty,
            // so plain revenue is used.
            String encryptedCpm = "";
            String revenue = "";

            try {
                encryptedCpm = ad != null ? ad.getAdValue("encrypted_cpm", "") : "";
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (encryptedCpm.equals("")) {
                if (ad != null) {
                    revenue = ad.getRevenue() + "";
                }
            } else {
                revenue = encryptedCpm;
            }

            Track.trackCounter("max_ilrd", ad.getNetworkPlacement(), ad.getPlacement(), ad.getAdUnitId(), ad.getNetworkName() + "." + PSAds.screen, ad.getAdReviewCreativeId(), revenue, "", "");

            // Adjust gets the plain revenue in USD whether or not encrypted_cpm exists, and only
            // when the PSAds flag is on.
            if (PSAds.getShouldAdjustTrackRevenue()) {
                AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("applovin_max_sdk");

                adjustAdRevenue.setRevenue(ad.getRevenue(), "USD");
                adjustAdRevenue.setAdRevenueNetwork(ad.getNetworkName());
                adjustAdRevenue.setAdRevenueUnit(ad.getAdUnitId());
                adjustAdRevenue.setAdRevenuePlacement(ad.getPlacement());

                Adjust.trackAdRevenue(adjustAdRevenue);
            }

            // The Flutter impression message is built only when no encrypted value exists, since
            // it carries the numeric revenue.
            if(encryptedCpm.equals("")) {
                try {
                    String placementType = ad.getPlacement();
                    if(placementType != null) {
                        JSONObject impressionInfo = new JSONObject();
                        impressionInfo.put("placementType", placementType);
                        String dataSent = "mediation log: max: " + ad.getRevenue();
                        boolean sendToDart = false;
                        impressionInfo.put("revenue", ad.getRevenue());

                        // Placement strings map to indices: BANNER 0, VIDEO_1 1, VIDEO_2 2,
                        // INTERSTITIAL 3, RV_BACKFILL 4, anything else -1. Only index 0 is acted
                        // on below.
                        int originalAdUnit = -1;
                        switch (placementType) {
                            case "BANNER":
                                originalAdUnit = 0;
                                break;
                            case "VIDEO_1":
                                originalAdUnit = 1;
                                break;
                            case "VIDEO_2":
                                originalAdUnit = 2;
                                break;
                            case "INTERSTITIAL":
                                originalAdUnit = 3;
                                break;
                            case "RV_BACKFILL":
                                originalAdUnit = 4;
                                break;
                        }

                        // Only BANNER impressions are sent, as an onImpressionReceived call whose
                        // impressionInfo field is the JSON text holding placementType and revenue;
                        // sendToDart is passed as false.
                        switch (originalAdUnit) {
                            case 0:
                                JSONObject json = PSAds.getBaseParamsForDartCall("onImpressionReceived", null);
                                try {
                                    json.put("impressionInfo", impressionInfo.toString());
                                } catch (Exception ex) {
                                    Analytics.logException(ex);
                                }
                                FlutterBridge.sendDataToFlutterModule(json.toString(), sendToDart);

                                break;
                            default:
                                break;
                        }
                    }
                } catch (Exception ex) {
                    // Failures while building or sending the message are logged and do not stop
                    // the Firebase parameters below.
                    Analytics.logException(ex);
                }
            }

            // The Firebase parameters carry the unit id, placement name, network and revenue text;
            // currency and precision are sent empty.
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
            Bundle params = new Bundle();
            params.putString("adunit_id", ad.getAdUnitId());
            params.putString("adunit_name", ad.getPlacement());
            params.putString("currency", "");
            params.putString("publisher_revenue", ad.getRevenue() + "");
            params.putString("network_name", ad.getNetworkName());
            params.putString("precision", "");
            firebaseAnalytics.b("ad_impression_shown", params);

            String dataSent = "mediation log: max log: impression data received: " + ad.getNetworkName() + " - " +
                    ad.getAdUnitId() + " - " + ad.getAdReviewCreativeId() + " - " + ad.getRevenue() + " - " +
                    ad.getNetworkPlacement() + " - " + ad.getPlacement() + " - " + PSAds.screen;

        } catch (Exception ex) {
            // Any exception in the revenue handling ends here, so it never reaches the SDK
            // callback that invoked this method.
            ex.printStackTrace();
        }

    }

    public static void onCreativeIdGenerated(String creativeId, MaxAd maxAd) {
        String msg = "max mediation: onCreativeIdGenerated " + creativeId ;
        // Tracks the creative through sendAdTrackingCreative. The creative id sent is the one read
        // from the ad, the network placement fills the details slot and the text
        // "onCreativeIdGenerated" fills the consentStatus slot. Nothing is sent when the ad's unit
        // id matches no unit.
        AdUnit au = getAdUnitForAdUnitId(maxAd.getAdUnitId());
        sendAdTrackingCreative(au, maxAd.getAdReviewCreativeId(), maxAd.getNetworkName(), maxAd.getNetworkPlacement(), "onCreativeIdGenerated", maxAd.getRevenue() + "");
    }

    public static void onRewardedVideoCompleted(MaxAd maxAd) {
        String msg = "max mediation: onRewardedVideoCompleted " + maxAd.getPlacement();
        // This callback and the next two skip the type lookup and go straight to the rewarded
        // manager.
        PSMaxRewardedVideos.onRewardedVideoCompleted(maxAd);
    }

    public static void onRewardedVideoStarted(MaxAd maxAd) {
        String msg = "max mediation: onRewardedVideoStarted " + maxAd.getPlacement();
        PSMaxRewardedVideos.onRewardedVideoStarted(maxAd);
    }

    public static void onUserRewarded(MaxAd maxAd, MaxReward reward) {
        String msg = "max mediation: onUserRewarded " + maxAd.getPlacement() ;
        PSMaxRewardedVideos.onUserRewarded(maxAd, reward);
    }

    public static void resetRetryCount(int adType) {

        // Only interstitials (1) keep a retry count here; other types are ignored.
        switch (adType) {
            case 1:
                PSMaxInterstitials.resetRetryCount();
                break;
        }
    }

    /**
     * Mirror of grantConsent with consent off and do-not-sell on. consentChecked still becomes
     * true because the init gate needs an answer, not a yes.
     */
    public static void revokeConsent(boolean isInitAdPlayers) {
        Track.trackCounter("consent", "max_mediation", "false", "", "", "", "", "", "");

        AppLovinPrivacySettings.setHasUserConsent(false, activity);
        AppLovinPrivacySettings.setDoNotSell(true, activity);

        PSAds.updateCurrentConsentStatus(false);
        consentChecked = true;

        try {
            Track.trackCounter("consent_sdk", "max_mediation", AppLovinPrivacySettings.hasUserConsent(activity) + "", "", "", "", "", "", "");
        } catch (Exception e) {
            e.printStackTrace();
            Analytics.logException(e);
        }

        if(!isInitAdPlayers) {
            checkAndInitAdUnits();
        }
    }

    /**
     * Writes a creative counter keyed by the unit's track P value, with adname in the slot after
     * the creative id. A null unit writes nothing.
     */
    public static void sendAdTrackingCreative(AdUnit au, String creativeId, String adname, String adCreativeDetails, String consentStatus, String revenue) {
        if(au==null) {
            return;
        }
        String g = adname;
        Track.trackCounter("ad_tracking_creative", au.getTrackP(), creativeId , g, adCreativeDetails, consentStatus,  revenue, "","");
    }

    /**
     * Standard tracking row: track P, the code, the current PSAds screen, the online flag, track G
     * and the unit id.
     */
    public static void sendAdTrackingWithAdUnitId(AdUnit au, String adTrackCode) {
        if(au==null) {
            return;
        }
        String g = au.getTrackG();
        Track.trackCounter("ad_tracking_max", au.getTrackP(), adTrackCode , PSAds.screen, "" + PSUtil.isOnline(), g, au.getAdUnitId(),"","");
    }

    /**
     * Same fields as sendAdTrackingWithAdUnitId, but under the debug counter.
     */
    public static void sendDebugAdTrackingWithAdUnitId(AdUnit au, String adTrackCode) {
        if(au==null) {
            return;
        }
        String g = au.getTrackG();
        Track.trackCounter("debug", au.getTrackP(), adTrackCode , PSAds.screen, "" + PSUtil.isOnline(), g, au.getAdUnitId(),"","");
    }

    public static void setBannerPriceCeilingCPM(String adunit, String cpm) {
        PSMaxBanners.setPriceCeilingCPM(adunit, cpm);
    }

    public static void setShouldAdjustTrackRevenue(boolean shouldAdjustTrackRevenue) {
        PSMaxAds.shouldAdjustTrackRevenue = shouldAdjustTrackRevenue;
    }

    /**
     * Overwrites the SDK user identifier unconditionally; checkAndSetUid is the guarded path.
     */
    public static void setUid(String uid) {
        AppLovinSdk.getInstance(activity).setUserIdentifier(uid);
    }

    /**
     * Tries each ':'-separated placement in order and shows the first available one its manager
     * actually shows. An available placement whose show returns false moves on to the next name.
     */
    public static boolean showAnyPlacementAvailable(String placements, String cpmCeiling, String cpm) {
        String[] placementsArray = placements.split(":");

        for (int i = 0; i < placementsArray.length; i++) {
            String placementName = placementsArray[i];
            boolean isEnabled = isPlacementAvailable(placementName);
            if(isEnabled) {
                isEnabled = showPlacement(placementName, cpmCeiling, cpm);
                if (isEnabled) {
                    return true;
                }
            }
        }

        //fall back to xpromo ads only when no regular mediation ad could be shown for the requested placements
        if (PSXpromoAds.canShowPSXpromoAds() && PSXpromoAds.checkIfOnlyRewardedVideosReq(placementsArray)) {
            // The result of PSXpromoAds.showPlacement is not checked; reaching this branch reports
            // true.
            PSXpromoAds.showPlacement();
            return true;
        }

        return false;
    }

    /**
     * Dispatches by type. The banner manager is not given placementName, and banners with psAdType
     * 4 return false, as do unknown names.
     */
    public static boolean showPlacement(String placementName, String cpmCeiling, String cpm) {
        AdUnit au = getAdUnitForPlacementName(placementName);
        if(au == null) {
            return false;
        }
        int adType = au.getMediationAdType();
        boolean returnValue = false;
        switch (adType) {
            case 1:
                returnValue = PSMaxInterstitials.showPlacement(placementName, cpmCeiling, cpm);
                break;
            case 3:
                returnValue = PSMaxRewardedVideos.showPlacement(placementName, cpmCeiling, cpm);
                break;
            case 2:
                if(au.getPsAdType() != 4) {
                    returnValue = PSMaxBanners.showPlacement(cpmCeiling, cpm);
                }
                break;
        }

        return returnValue;
    }

    /**
     * Pushes an already-changed unit to its manager without setting an id, unlike updateAdUnits
     * and updateMopubIdToUse.
     */
    public static void updateAdUnitIdToUse(AdUnit adUnit) {
        int adType = adUnit.getMediationAdType();
        switch (adType) {
            case 1:
                PSMaxInterstitials.updateAdUnit(adUnit);
                break;
            case 3:
                PSMaxRewardedVideos.updateAdUnit(adUnit);
                break;
            case 2:
                PSMaxBanners.updateAdUnit(adUnit);
                break;
        }
    }

    /**
     * Expects a JSON object mapping placement names to ad unit ids. Iteration runs over the known
     * units, so extra JSON keys are ignored, and a missing key, an empty value or the text "null"
     * leaves that unit's id unchanged. json.getString turns a JSON null into the text "null",
     * which is why that string is skipped. A null input, "{}" or text that fails to parse changes
     * nothing.
     */
    public static void updateAdUnits(String adUnits) {
        String msg = "mediation max log: " + adUnits ;
        if(adUnits != null) {
            if(!adUnits.equals("{}")) {
                try {
                     JSONObject json = new JSONObject(adUnits);
                     HashMap < String, AdUnit > adUnitMap = getAdUnitsByName();
                     Set < String > adKeys = adUnitMap.keySet();
                     for (String key: adKeys) {
                            AdUnit adUnit = adUnitMap.get(key);
                            String adUnitIdFromServer = "";
                            if(json.has(key)) {
                                adUnitIdFromServer = json.getString(key);
                            }

                            if(adUnit != null) {
                                if(adUnitIdFromServer.equals("null") || adUnitIdFromServer.equals("")) {
                                    continue;
                                }

                                // The id is set on the unit object before its manager is told, so
                                // the manager reads the new id from the unit.
                                adUnit.setAdUnitId(adUnitIdFromServer);
                                msg = "mediation max log: updated ad unit: " + adUnit.getName() + " " + adUnit.getAdUnitId();
                                int adType = adUnit.getMediationAdType();
                                switch (adType) {
                                    case 1:
                                        PSMaxInterstitials.updateAdUnit(adUnit);
                                        break;
                                    case 3:
                                        PSMaxRewardedVideos.updateAdUnit(adUnit);
                                        break;
                                    case 2:
                                        PSMaxBanners.updateAdUnit(adUnit);
                                        break;
                                }
                            }
                     }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg = "max log: updateAdUnits - Unable to parse as json - " + adUnits;
                }
            }
        }
    }

    /**
     * Same parsing rules as updateAdUnits, but over banner units only. Each updated unit also gets
     * cpmCeil as its price ceiling, keyed by the new id, and parse failures are also sent to
     * Analytics here.
     */
    public static void updateBannerAdUnitWithCPMCeil(String bannerAdUnits, String cpmCeil){
        String msg = "mediation max log: updateBannerAdUnit: " + bannerAdUnits;
        if(bannerAdUnits != null) {
            if(!bannerAdUnits.equals("{}")) {
                try {
                     JSONObject json = new JSONObject(bannerAdUnits);
                     HashMap < String, AdUnit > adUnitMap = PSMaxBanners.getAdUnitsMap();
                     Set < String > adKeys = adUnitMap.keySet();
                     for (String key: adKeys) {
                            AdUnit adUnit = adUnitMap.get(key);
                            String adUnitIdFromServer = "";
                            if(json.has(key)) {
                                adUnitIdFromServer = json.getString(key);
                            }

                            if(adUnit != null) {
                                if(adUnitIdFromServer.equals("null") || adUnitIdFromServer.equals("")) {
                                    continue;
                                }

                                adUnit.setAdUnitId(adUnitIdFromServer);
                                msg = "mediation max log: updateBannerAdUnit: " + adUnit.getName() + " " + adUnit.getAdUnitId();
                                int adType = adUnit.getMediationAdType();
                                switch (adType) {
                                    case 2:
                                        PSMaxBanners.updateAdUnit(adUnit);
                                        PSMaxBanners.setPriceCeilingCPM(adUnitIdFromServer, cpmCeil);
                                        break;
                                }
                            }
                     }
                } catch (Exception e) {
                    e.printStackTrace();
                    Analytics.logException(e);
                    msg = "mediation max log: updateBannerAdUnit - Unable to parse as json - " + bannerAdUnits;
                }
            }
        }
    }

    public static void updateMopubIdToUse(String adUnitName, String newAdUnitId, String trackCode) {
        String msg = "max log: mopub priority - setting for ad unit:" + adUnitName + " - " + newAdUnitId;

        // Replaces one unit's id, found by placement name. An unknown name returns before any
        // tracking or change.
        AdUnit adUnit = getAdUnitForPlacementName(adUnitName);
        if(adUnit == null) {
            msg = "max log: mopub priority - no match found for adUnitName:" + adUnitName + " - " + newAdUnitId;
            return;
        }

        //track the previous ad unit id together with the new one before replacing it
        Track.trackCounter("ad_tracking_max", adUnit.getTrackP(), trackCode, "0", adUnit.getAdUnitId(), adUnit.getTrackG(), newAdUnitId,"","");

        // The new id goes onto the unit before dispatch, so the manager picks it up through
        // updateAdUnit.
        adUnit.setAdUnitId(newAdUnitId);

        int adType = adUnit.getMediationAdType();
        switch (adType) {
            case 1:
                PSMaxInterstitials.updateAdUnit(adUnit);
                break;
            case 3:
                PSMaxRewardedVideos.updateAdUnit(adUnit);
                break;
            case 2:
                PSMaxBanners.updateAdUnit(adUnit);
                break;
        }
    }

    public static void updateSessionDataReceivedFromDart(j args)
    {
        // Stores the three variants that the getters above return. The banner ceiling is applied
        // only when both the banner unit and its ceiling are non-null; otherwise, whatever ceiling
        // was set earlier stays.
        bannerVariant = (int)args.a("bannerVariant");
        interstitialVariant = (int)args.a("interstitialVariant");
        videoVariant = (int)args.a("videoVariant");
        String bannerAdUnit = "";
        String cpmCeil = "";
        bannerAdUnit = (String)args.a("bannerAdUnit");
        cpmCeil =(String)args.a("bannerCPMCeil");
        if(bannerAdUnit != null && cpmCeil != null)
            setBannerPriceCeilingCPM(bannerAdUnit,cpmCeil);
        String msg = "mediation: max: updateSessionDataReceivedFromDart: " + bannerVariant + " " + interstitialVariant + " " + videoVariant;
    }

    /**
     * These lifecycle hooks have empty bodies, so calling them leaves all ad state unchanged.
     */
    public static void onResume(){

    }

    public static void onPause(){

    }

    public static void onStart(){

    }

    public static void onRestart(){

    }

    public static void onStop(){

    }

    public static void onDestroy(){

    }

    public static void onBackPressed() { }

    public static void onCreate(){

    }
    
    /**
     * Overload in which the caller supplies the two slots after the screen (m and x) instead of
     * the online flag and the unit's track G.
     */
    public static void sendAdTrackingWithAdUnitId(AdUnit au, String adTrackCode, String m, String x) {
        if(au==null) {
            return;
        }
        Track.trackCounter("ad_tracking_max", au.getTrackP(), adTrackCode , PSAds.screen, m, x, au.getAdUnitId(),"","");
    }

    /**
     * Overload in which the caller fills every slot after the code, including the one the other
     * overloads use for the screen. The unit only supplies track P, and its id is not sent.
     */
    public static void sendAdTrackingWithAdUnitId(AdUnit au, String adTrackCode, String m, String adCreativeId, String l, String x) {
        if(au==null) {
            return;
        }
        Track.trackCounter("ad_tracking_max", au.getTrackP(), adTrackCode , m, adCreativeId , l, x,"","");
    }
    
}
