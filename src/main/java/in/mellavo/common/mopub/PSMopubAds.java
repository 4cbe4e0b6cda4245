/*
 * Coordinates ad loading, showing and consent for rewarded videos, interstitials and banners. Each
 * request is routed by the ad unit's MoPub ad type to a per-type class, and banners go to either
 * the AdMob or the MoPub banner class depending on PSAdmobBanners.areAdmobBannersEnabled(). init
 * stores the activity, builds the sequence-ordered unit list, starts the MoPub SDK and registers
 * an impression listener. Per-type initialisation waits until both the SDK-ready callback and the
 * Dart "unitsComputed" call have arrived, in either order. Dart drives the flow through
 * handleDartCall, and results go back as JSON messages with route "mopub" through FlutterBridge.
 */
package in.mellavo.common.mopub;

import android.app.Activity;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.GooglePlayServicesAdapterConfiguration;
import com.mopub.network.ImpressionData;
import com.mopub.network.ImpressionListener;
import com.mopub.network.ImpressionsEmitter;

import h.a.c.a.j_2;

import in.mellavo.AdsGameSpecific;
import in.mellavo.GameSpecific;
import in.mellavo.common.AdUnit;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;
import in.mellavo.common.admob.PSAdmobBanners;
import in.mellavo.common.flutter.FlutterBridge;
import in.mellavo.common.inMobi.InMobiAdapterConfiguration;
import in.mellavo.common.inMobi.InMobiGDPR;
import in.mellavo.common.smaato.PSSmaato;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static-only facade: every field is static, so all callers share one activity, one set of
 * readiness flags and one sequence list.
 */
public class PSMopubAds {
    
    public static final String BANNER_PREFIX = "BANNER";
    public static final String BANNER_FLUTTER = "BANNER_FLUTTER";
    /**
     * MoPub ad types select which per-type handler a unit is routed to; every switch below ignores
     * any other value.
     */
    public static final int MOPUB_AD_TYPE_INTERSTITIAL = 1;
    public static final int MOPUB_AD_TYPE_BANNER = 2;
    public static final int MOPUB_AD_TYPE_REWARDED = 3;
    /**
     * PS ad types are passed through to getBids and decide banner handling: type 4 (Flutter
     * banner) is skipped by every MoPub banner path here.
     */
    public static final int PS_AD_TYPE_INTERSTITIAL = 1;
    public static final int PS_AD_TYPE_BANNER = 2;
    public static final int PS_AD_TYPE_REWARDED = 3;
    public static final int PS_AD_TYPE_BANNER_FLUTTER = 4;
    
    /**
     * Sent as the screen field of every ad_tracking and debug counter from
     * sendAdTrackingWithAdUnitId and sendDebugAdTrackingWithAdUnitId.
     */
    public static String screen = "";
    public static String puzzleInfo = "";
    
    private static final String FLUTTER_ROUTE_NAME = "mopub";
    private static Activity activity;
    /**
     * Set by the SDK-ready listener; together with dartUnitsComputed it gates checkAndInitAdUnits.
     */
    private static Boolean mopubInitComplete = false;
    /**
     * Set only after updateAdUnits has applied Dart's ad unit ids, so the per-type init calls see
     * those ids.
     */
    private static Boolean dartUnitsComputed = false;
    /**
     * Remembers a consent grant requested by Dart before the SDK was ready, so checkAndInitAdUnits
     * can apply it later; revokeMopubConsent clears it.
     */
    private static Boolean consentToBeGranted = false;
    /**
     * Defaults to true and decides whether the impression listener forwards revenue to Adjust.
     */
    private static Boolean shouldAdjustTrackRevenue = true;
    /**
     * Indexed by each unit's sequence number, so updateAdUnits can map the i-th id from Dart onto
     * the unit at index i.
     */
    private static ArrayList<AdUnit> adUnitsInSequence;
    /**
     * Kept so onDestroy can unregister the same listener instance from ImpressionsEmitter.
     */
    private static ImpressionListener mImpressionListener;
    
    /**
     * Called from both the SDK-ready listener and mopubDartUnitsComputed; whichever event arrives
     * second passes the gate. Pending consent is applied first inside the same UI-thread task, so
     * the banner, interstitial and rewarded init calls run after it.
     */
    public static void checkAndInitAdUnits() {
        if (!dartUnitsComputed || !mopubInitComplete) {
            return;
        }
        
        activity.runOnUiThread(() -> {
            grantAllConsents();
            
            PSMopubBanners.init();
            PSMopubInterstitials.init();
            PSMopubRewardedVideos.init();
        });
    }
    
    /**
     * Searches rewarded videos first, then interstitials, then the active banner source, and
     * returns the first match. It returns null when no handler knows the id, for example an
     * impression from an unregistered unit.
     */
    public static AdUnit getAdUnitForAdUnitId(String adUnitId) {
        AdUnit adUnit = null;
        
        adUnit = PSMopubRewardedVideos.getAdUnitForAdUnitId(adUnitId);
        if (adUnit == null) {
            adUnit = PSMopubInterstitials.getAdUnitForAdUnitId(adUnitId);
            if (adUnit == null) {
                if (PSAdmobBanners.areAdmobBannersEnabled()) {
                    adUnit = PSAdmobBanners.getAdUnitForAdUnitId(adUnitId);
                } else {
                    adUnit = PSMopubBanners.getAdUnitForAdUnitId(adUnitId);
                }
            }
        }
        
        return adUnit;
    }
    
    /**
     * Merges the name-to-unit maps in the order rewarded, interstitial, banner. If a name appears
     * twice, the later putAll wins, so a banner entry replaces an interstitial or rewarded one. It
     * returns null for an unknown name.
     */
    public static AdUnit getAdUnitForPlacementName(String adUnitName) {
        HashMap<String, AdUnit> adUnitsMap = PSMopubRewardedVideos.getAdUnitsMap();
        adUnitsMap.putAll(PSMopubInterstitials.getAdUnitsMap());
        if (PSAdmobBanners.areAdmobBannersEnabled()) {
            adUnitsMap.putAll(PSAdmobBanners.getAdUnitsMap());
        } else {
            adUnitsMap.putAll(PSMopubBanners.getAdUnitsMap());
        }
        
        AdUnit adUnit = adUnitsMap.get(adUnitName);
        return adUnit;
    }
    
    /**
     * JSON errors are swallowed, so callers always get an object, possibly partial. The "adUnit"
     * key is left out when adUnit is null. Example result:
     * {"route":"mopub","action":"updateForAdClick","isTablet":false,"adUnit":{...}}.
     */
    public static JSONObject getBaseParamsForDartCall(String action, AdUnit adUnit) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("route", FLUTTER_ROUTE_NAME);
            jsonObject.put("action", action);
            jsonObject.put("isTablet", PSUtil.isTablet());
            if (adUnit != null) {
                jsonObject.put("adUnit", adUnit.getJSONObject());
            }
        } catch (Exception e) { }
        
        return jsonObject;
    }
    
    public static boolean getShouldAdjustTrackRevenue() {
        return shouldAdjustTrackRevenue;
    }
    
    /**
     * Does nothing unless Dart asked for consent. Otherwise it grants MoPub and InMobi consent
     * through grantConsent, then Smaato consent.
     */
    private static void grantAllConsents() {
        if (!consentToBeGranted) {
            return;
        }
        
        grantConsent();
        PSSmaato.grantConsent();
    }
    
    /**
     * Grants MoPub and InMobi consent only when MoPub cannot collect personal data yet and the
     * consent dialog would be shown. In every case it reports MoPub's resulting consent status to
     * the game and to Dart.
     */
    public static void grantConsent() {
        PersonalInfoManager personalInfoManager = MoPub.getPersonalInformationManager();
        personalInfoManager.getConsentData();
        if (!MoPub.canCollectPersonalInformation()) {
            if (personalInfoManager.shouldShowConsentDialog()) {
                personalInfoManager.grantConsent();
                InMobiGDPR.grantConsent();
            }
        }
        
        updateCurrentConsentStatus(MoPub.canCollectPersonalInformation());
    }
    
    /**
     * If the SDK is not ready yet, only the flag is set; checkAndInitAdUnits applies it once both
     * readiness events have arrived.
     */
    public static void grantMopubConsent() {
        consentToBeGranted = true;
        
        if (mopubInitComplete) {
            grantAllConsents();
        }
    }
    
    /**
     * Dispatches one call from Dart by action name. The returned boolean is the answer for
     * availability and playing queries and whether a bid started for load actions. It is true for
     * actions that only update state, and false for an unknown action. The ad unit JSON is parsed
     * for every action, even those that do not use it.
     */
    public static boolean handleDartCall(j_2 value) {
        boolean success = true;
        
        String action = (String) value.a("a");
        
        String adUnitStr = (String) value.a("adUnit");
        
        AdUnit adUnit = AdUnit.createFromJSONStr(adUnitStr);
        
        switch (action) {
            case "isPlacementPlaying":
                boolean isPlaying = isPlacementPlaying(adUnit.getMopubAdType());
                success = isPlaying;
                break;
            case "configLoaded":
                mopubDartConfigLoaded();
                break;
            case "unitsComputed":
                String adUnits = (String) value.a("adUnits");
                mopubDartUnitsComputed(adUnits);
                break;
            case "updateAdUnitIdToUse":
                updateAdUnitIdToUse(adUnit);
                break;
            case "retryAdLoad":
                // Only names already in adLoadForced are changed, so no new keys are added. A
                // plain retry clears the forced flag, while retryAdLoadForced below sets it to
                // true before loading.
                if (AdsGameSpecific.adLoadForced.containsKey(adUnit.getName())) {
                    AdsGameSpecific.adLoadForced.put(adUnit.getName(), false);
                }
                // "load_retry" is tracked only when a bid actually started.
                success = loadMopubAdType(adUnit.getMopubAdType(), adUnit.getPsAdType());
                
                if (success) {
                    sendAdTrackingWithAdUnitId(adUnit, "load_retry");
                }
                break;
            case "retryAdLoadForced":
                if (AdsGameSpecific.adLoadForced.containsKey(adUnit.getName())) {
                    AdsGameSpecific.adLoadForced.put(adUnit.getName(), true);
                }
                success = loadMopubAdType(adUnit.getMopubAdType(), adUnit.getPsAdType());
                
                if (success) {
                    sendAdTrackingWithAdUnitId(adUnit, "load_retry");
                }
                break;
            case "isPlacementAvailable":
                success = isPlacementAvailable(adUnit.getName());
                break;
            case "loadMopubAdType":
                // Passes 0 as the PS ad type, which matches no PS constant. For a banner with
                // AdMob banners disabled, 0 != 4, so the MoPub banner bid path still runs.
                int adGroup =Integer.parseInt((String) value.a("mType"));
                success = loadMopubAdType(adGroup, 0);
                break;
            case "loadPSAdType":
                // Both types arrive as decimal strings, e.g. mType "2", pType "4". A Flutter
                // banner with AdMob banners disabled starts no bid and returns false.
                adGroup =Integer.parseInt((String) value.a("mType"));
                int psAdGroup =Integer.parseInt((String) value.a("pType"));
                success = loadMopubAdType(adGroup, psAdGroup);
                break;
            case "updateMopubConsentStatus":
                // optedOut is compared with exactly "true"; any other value counts as opting in.
                String optedOut = (String) value.a("optedOut");
                String optReason = (String) value.a("optReason");
                success = updateCurrentConsentStatusFromDart(optedOut, optReason);
                break;
            default:
                success = false;
                break;
        }
        
        return success;
    }
    
    /**
     * An unknown name still turns off showing on the active banner source and returns false. For a
     * known unit, only banners can be hidden: Flutter banners on the MoPub path and all non-banner
     * types return false.
     */
    public static boolean hidePlacement(String adUnitName, String callBackName, String placement) {
        boolean success = false;
        
        AdUnit adUnit = getAdUnitForPlacementName(adUnitName);
        if (adUnit == null) {
            if (PSAdmobBanners.areAdmobBannersEnabled()) {
                PSAdmobBanners.setShouldShowPlacement(false);
            } else {
                PSMopubBanners.setShouldShowPlacement(false);
            }
            return success;
        }
        
        int mopubAdType = adUnit.getMopubAdType();

        if (mopubAdType == MOPUB_AD_TYPE_BANNER) {
            if (PSAdmobBanners.areAdmobBannersEnabled()) {
                success = PSAdmobBanners.hidePlacement(callBackName, placement);
            } else if (adUnit.getPsAdType() != PS_AD_TYPE_BANNER_FLUTTER) {
                success = PSMopubBanners.hidePlacement(callBackName, placement);
            }
        }
        
        return success;
    }
    
    /**
     * The activity must be handed to every handler before anything uses it.
     * AdsGameSpecific.initAdUnitMaps must run before initAdUnitSequence, because the sequence list
     * is built from those maps.
     */
    public static void init(Activity mainActivity) {
        activity = mainActivity;
        PSAdmobBanners.setActivity(mainActivity);
        PSMopubBanners.setActivity(mainActivity);
        PSMopubInterstitials.setActivity(mainActivity);
        PSMopubRewardedVideos.setActivity(mainActivity);
        
        AdsGameSpecific.initAdUnitMaps();
        initAdUnitSequence();
        // "npa" set to "0" is passed only to the Google Play Services adapter configuration;
        // InMobi gets an empty map.
        HashMap<String, String> npaConfigMap = new HashMap<>();
        npaConfigMap.put("npa", "0");
        SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder("YOUR_MOPUB_AD_UNIT_ID")
                .withMediatedNetworkConfiguration(InMobiAdapterConfiguration.class.getName(), new HashMap<String, String>())
                .withAdditionalNetwork(InMobiAdapterConfiguration.class.getName())
                .withMediatedNetworkConfiguration(GooglePlayServicesAdapterConfiguration.class.getName(), npaConfigMap)
                .withLegitimateInterestAllowed(true)
                .build();
        // The listener returned here sets mopubInitComplete, so this call starts one of the two
        // events that checkAndInitAdUnits waits for.
        MoPub.initializeSdk(activity, sdkConfiguration, initMopubSdkListener());
        
        // For each impression, this records a tracking counter, tells Dart and the game about it,
        // optionally reports revenue to Adjust, and logs a Firebase event.
        mImpressionListener = new ImpressionListener() {
            @Override
            public void onImpression(String adUnitId,
                                     ImpressionData impressionData) {
                
                if (impressionData == null) {
                    return;
                }
                
                // The encrypted CPM is used when present. If demand_partner_data or encrypted_cpm
                // is missing, the exception is caught and the string stays empty, so the publisher
                // revenue is used instead. Example: no partner data and publisher revenue 0.0012
                // gives revenue "0.0012".
                String encryptedCpm = "";
                if (impressionData != null) {
                    JSONObject rawData = impressionData.getJsonRepresentation();
                    try {
                        JSONObject demandPartnerJson = rawData.getJSONObject("demand_partner_data");
                        encryptedCpm = demandPartnerJson.getString("encrypted_cpm");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                
                try {
                    String revenue = "";
                    if (!encryptedCpm.equals("")) {
                        revenue += encryptedCpm;
                    } else {
                        revenue += impressionData.getPublisherRevenue();
                    }
                    // The fourth field joins priority and precision with "-", e.g. priority 3 and
                    // precision "exact" give "3-exact".
                    Track.trackCounter("mopub_ilrd", impressionData.getAdGroupId(),
                            impressionData.getAdGroupName(),
                            impressionData.getAdUnitName(),
                            impressionData.getAdGroupPriority() + "-" + impressionData.getPrecision(),
                            impressionData.getImpressionId(), revenue, "", "");
                    // adUnit can be null for an unregistered id; the Dart message then simply has
                    // no "adUnit" key.
                    AdUnit adUnit = getAdUnitForAdUnitId(impressionData.getAdUnitId());
                    updateAdUnitAfterImpression(impressionData.getAdGroupPriority(), adUnit);
                    
                    if (getShouldAdjustTrackRevenue()) {
                        Adjust.trackAdRevenue("mopub", impressionData.getJsonRepresentation());
                    }
                    
                    // Every step sits in one try block, so a failure in tracking, Adjust or
                    // Firebase is logged and does not escape to the emitter; later steps in the
                    // block are skipped.
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                    Bundle bundle = new Bundle();
                    bundle.putString("adunit_id", impressionData.getAdUnitId());
                    bundle.putString("adunit_name", impressionData.getAdUnitName());
                    bundle.putString("currency", impressionData.getCurrency());
                    bundle.putString("publisher_revenue", impressionData.getPublisherRevenue() + "");
                    bundle.putString("network_name", impressionData.getNetworkName());
                    bundle.putString("precision", impressionData.getPrecision());
                    firebaseAnalytics.b("ad_impression_shown", bundle);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        // Registered last, after init has set up the activity the listener uses.
        ImpressionsEmitter.addListener(mImpressionListener);
    }
    
    /**
     * ArrayList.set needs an existing index; the initial capacity alone leaves size 0, so the
     * placeholders make set legal. Sequence numbers must be distinct and run from 0 to size-1. A
     * repeat leaves a placeholder behind, and an out-of-range value throws. Example: sequences 2,
     * 0, 1 end up at list positions 2, 0, 1.
     */
    private static void initAdUnitSequence() {
        HashMap<String, AdUnit> adUnitsMap = PSMopubRewardedVideos.getAdUnitsMap();
        adUnitsMap.putAll(PSMopubInterstitials.getAdUnitsMap());
        if (PSAdmobBanners.areAdmobBannersEnabled()) {
            adUnitsMap.putAll(PSAdmobBanners.getAdUnitsMap());
        } else {
            adUnitsMap.putAll(PSMopubBanners.getAdUnitsMap());
        }
        Iterator iterator = adUnitsMap.entrySet().iterator();
        int totSize = adUnitsMap.size();
        
        // Fill with placeholders so each unit can be set at its own sequence index
        adUnitsInSequence = new ArrayList<>(totSize);
        for (int i = 0; i < totSize; i++) {
            adUnitsInSequence.add(AdUnit.createFromJSONStr(null));
        }
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            AdUnit adUnit = (AdUnit) entry.getValue();
            adUnitsInSequence.set(adUnit.getSequence(), adUnit);
        }
    }
    
    /**
     * The callback sets the flag before checking, so checkAndInitAdUnits passes its gate if Dart's
     * units were already computed.
     */
    public static SdkInitializationListener initMopubSdkListener() {
        return () -> {
            mopubInitComplete = true;
            checkAndInitAdUnits();
        };
    }
    
    /**
     * Names are colon-separated. For "rv_a:int_b", rv_a is checked first and the loop stops at the
     * first available one. It returns false when none is available.
     */
    public static boolean isAnyPlacementAvailable(String adUnitNames) {
        String[] adUnitNameArr = adUnitNames.split(":");
        
        for (int i = 0; i < adUnitNameArr.length; i++) {
            String adUnitName = adUnitNameArr[i];
            if (isPlacementAvailable(adUnitName)) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * A banner counts as available as soon as its unit exists. Interstitials and rewarded videos
     * ask their handler by name, and any other type reports false.
     */
    public static boolean isPlacementAvailable(String adUnitName) {
        AdUnit adUnit = getAdUnitForPlacementName(adUnitName);
        if (adUnit == null) {
            return false;
        }
        
        boolean success = false;
        int mopubAdType = adUnit.getMopubAdType();
        
        switch (mopubAdType) {
            case MOPUB_AD_TYPE_BANNER:
                success = true;
                break;
            case MOPUB_AD_TYPE_INTERSTITIAL:
                success = PSMopubInterstitials.isPlacementAvailable(adUnitName);
                break;
            case MOPUB_AD_TYPE_REWARDED:
                success = PSMopubRewardedVideos.isPlacementAvailable(adUnitName);
                break;
        }
        
        return success;
    }
    
    /**
     * Only interstitials and rewarded videos track playing state; banners and other types report
     * false.
     */
    public static boolean isPlacementPlaying(int mopubAdType) {
        boolean success = false;
        
        switch (mopubAdType) {
            case MOPUB_AD_TYPE_INTERSTITIAL:
                success = PSMopubInterstitials.getIsPlacementPlaying();
                break;
            case MOPUB_AD_TYPE_REWARDED:
                success = PSMopubRewardedVideos.getIsPlacementPlaying();
                break;
        }
        
        return success;
    }
    
    /**
     * Unknown names are ignored. Flutter banners are not loaded here, and the banner load call
     * does not take the unit.
     */
    public static void loadAdForPlacement(String adUnitName) {
        AdUnit adUnit = getAdUnitForPlacementName(adUnitName);
        if (adUnit == null) {
            return;
        }
        
        final int mopubAdType = adUnit.getMopubAdType();
        
        switch (mopubAdType) {
            case MOPUB_AD_TYPE_BANNER:
                if (adUnit.getPsAdType() != PS_AD_TYPE_BANNER_FLUTTER) {
                    PSMopubBanners.load();
                }
                break;
            case MOPUB_AD_TYPE_INTERSTITIAL:
                PSMopubInterstitials.loadAdForPlacement(adUnit);
                break;
            case MOPUB_AD_TYPE_REWARDED:
                PSMopubRewardedVideos.loadAdForPlacement(adUnit);
                break;
        }
    }
    
    /**
     * Loads every listed name in order; unlike the availability checks, it does not stop early.
     */
    public static void loadAdForPlacements(String adUnitNames) {
        String[] adUnitNameArr = adUnitNames.split(":");
        
        for (int i = 0; i < adUnitNameArr.length; i++) {
            String adUnitName = adUnitNameArr[i];
            loadAdForPlacement(adUnitName);
        }
    }
    
    /**
     * Returns whether a bid request started. A Flutter banner with AdMob banners disabled, or an
     * unknown type, returns false.
     */
    public static boolean loadMopubAdType(int mopubAdType, int psAdType) {
        boolean bidInitiated = false;
        
        switch (mopubAdType) {
            case MOPUB_AD_TYPE_BANNER:
                if (PSAdmobBanners.areAdmobBannersEnabled()) {
                    bidInitiated = PSAdmobBanners.getBids(psAdType);
                } else if (psAdType != PS_AD_TYPE_BANNER_FLUTTER) {
                    bidInitiated = PSMopubBanners.getBids(psAdType);
                }
                break;
            case MOPUB_AD_TYPE_INTERSTITIAL:
                bidInitiated = PSMopubInterstitials.getBids(psAdType);
                break;
            case MOPUB_AD_TYPE_REWARDED:
                bidInitiated = PSMopubRewardedVideos.getBids(psAdType);
                break;
        }
        
        return bidInitiated;
    }
    
    public static void mopubDartConfigLoaded() {
        AdsGameSpecific.mopubDartConfigLoaded();
    }
    
    /**
     * The ids are applied before the flag is set, so the per-type init triggered next sees Dart's
     * ids.
     */
    public static void mopubDartUnitsComputed(String adUnits) {
        updateAdUnits(adUnits);
        
        dartUnitsComputed = true;
        checkAndInitAdUnits();
    }
    
    /**
     * The field is cleared after removal, so a second call does nothing.
     */
    public static void onDestroy() {
        if (mImpressionListener != null) {
            ImpressionsEmitter.removeListener(mImpressionListener);
            mImpressionListener = null;
        }
    }
    
    /**
     * Only interstitials keep a retry count here; other types are ignored.
     */
    public static void resetRetryCount(int mopubAdType) {
        switch (mopubAdType) {
            case MOPUB_AD_TYPE_INTERSTITIAL:
                PSMopubInterstitials.resetRetryCount();
                break;
        }
    }
    
    /**
     * Mirrors grantConsent: it revokes MoPub and InMobi consent only while collection is allowed,
     * and always reports the resulting status.
     */
    public static void revokeConsent() {
        PersonalInfoManager personalInfoManager = MoPub.getPersonalInformationManager();
        personalInfoManager.getConsentData();
        
        if (MoPub.canCollectPersonalInformation()) {
            personalInfoManager.revokeConsent();
            InMobiGDPR.revokeConsent();
        }
        
        updateCurrentConsentStatus(MoPub.canCollectPersonalInformation());
    }
    
    /**
     * The flag is cleared first, so a later checkAndInitAdUnits will not grant consent again.
     * Unlike granting, revoking runs at once, whether or not the SDK is ready.
     */
    private static void revokeMopubConsent() {
        consentToBeGranted = false;
        revokeConsent();
        PSSmaato.revokeConsent();
    }
    
    /**
     * Counter fields in order: track P, event name, current screen, online state as "true" or
     * "false", track G and ad unit id. A null unit sends nothing.
     */
    public static void sendAdTrackingWithAdUnitId(AdUnit adUnit, String name) {
        if (adUnit == null) {
            return;
        }
        
        Track.trackCounter("ad_tracking", adUnit.getTrackP(), name, screen,
                PSUtil.isOnline() + "", adUnit.getTrackG(), adUnit.getAdUnitId() ,"", "");
    }
    
    /**
     * Same fields as sendAdTrackingWithAdUnitId, but counted under "debug".
     */
    public static void sendDebugAdTrackingWithAdUnitId(AdUnit adUnit, String name) {
        if (adUnit == null) {
            return;
        }
        
        Track.trackCounter("debug", adUnit.getTrackP(), name, screen,
                PSUtil.isOnline() + "", adUnit.getTrackG(), adUnit.getAdUnitId() ,"", "");
    }
    
    public static void setShouldAdjustTrackRevenue(boolean shouldTrack) {
        shouldAdjustTrackRevenue = shouldTrack;
    }
    
    public static void shouldShowFlutterBanner(boolean isShown) {
        PSMopubBanners.setShouldShowFlutterBanner(isShown);
    }
    
    /**
     * Tries each available name in order. If showPlacement returns false for one, the loop moves
     * on to the next. It returns false if none is shown.
     */
    public static boolean showAnyPlacementAvailable(String adUnitNames, String callBackName, String placement) {
        String[] adUnitNameArr = adUnitNames.split(":");
        
        for (int i = 0; i < adUnitNameArr.length; i++) {
            String adUnitName = adUnitNameArr[i];
            if (isPlacementAvailable(adUnitName)) {
                boolean success = showPlacement(adUnitName, callBackName, placement);
                if (success) {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    /**
     * Unknown names return false. Interstitials and rewarded videos are shown by name; banners go
     * to the active banner source, and a Flutter banner with AdMob banners disabled returns false.
     */
    public static boolean showPlacement(String adUnitName, String callBackName, String placement) {
        AdUnit adUnit = getAdUnitForPlacementName(adUnitName);
        if (adUnit == null) {
            return false;
        }
        
        boolean success = false;
        int mopubAdType = adUnit.getMopubAdType();
        
        switch (mopubAdType) {
            case MOPUB_AD_TYPE_BANNER:
                if (PSAdmobBanners.areAdmobBannersEnabled()) {
                    success = PSAdmobBanners.showPlacement(callBackName, placement);
                } else if (adUnit.getPsAdType() != PS_AD_TYPE_BANNER_FLUTTER) {
                    success = PSMopubBanners.showPlacement(callBackName, placement);
                }
                break;
            case MOPUB_AD_TYPE_INTERSTITIAL:
                success = PSMopubInterstitials.showPlacement(adUnitName, callBackName, placement);
                break;
            case MOPUB_AD_TYPE_REWARDED:
                success = PSMopubRewardedVideos.showPlacement(adUnitName, callBackName, placement);
                break;
        }
        
        return success;
    }
    
    /**
     * The impression's ad group priority is sent to Dart first, and then the game hook runs.
     */
    public static void updateAdUnitAfterImpression(int priority, AdUnit adUnit) {
        JSONObject jsonObject = getBaseParamsForDartCall("updateAdUnitAfterImpression", adUnit);
        try {
            jsonObject.put("priority", priority);
        } catch (Exception e) { }
        FlutterBridge.sendDataToFlutterModule(jsonObject.toString(), false);
        AdsGameSpecific.afterImpression(adUnit);
    }
    
    /**
     * Routes the unit to its handler without changing its id; updateMopubIdToUse is the variant
     * that sets a new id first.
     */
    public static void updateAdUnitIdToUse(AdUnit adUnit) {
        int mopubAdType = adUnit.getMopubAdType();
        
        switch (mopubAdType) {
            case MOPUB_AD_TYPE_BANNER:
                if (PSAdmobBanners.areAdmobBannersEnabled()) {
                    PSAdmobBanners.updateAdUnit(adUnit);
                } else {
                    PSMopubBanners.updateAdUnit(adUnit);
                }
                break;
            case MOPUB_AD_TYPE_INTERSTITIAL:
                PSMopubInterstitials.updateAdUnit(adUnit);
                break;
            case MOPUB_AD_TYPE_REWARDED:
                PSMopubRewardedVideos.updateAdUnit(adUnit);
                break;
        }
    }
    
    /**
     * Expects a JSON array of id strings in sequence order; e.g. ["idA","idB"] sets idA on the
     * sequence-0 unit and idB on sequence 1. If the array is longer than the list or cannot be
     * parsed, the exception is logged and the remaining entries are skipped, but ids already
     * applied stay.
     */
    public static void updateAdUnits(String adUnitsStr) {
        try {
            JSONArray adUnitArr = new JSONArray(adUnitsStr);
            int len = adUnitArr.length();
            for (int i = 0; i < len; i++) {
                AdUnit adUnit = adUnitsInSequence.get(i);
                adUnit.setAdUnitId(adUnitArr.getString(i));
                int mopubAdType = adUnit.getMopubAdType();
                
                switch (mopubAdType) {
                    case MOPUB_AD_TYPE_BANNER:
                        if (PSAdmobBanners.areAdmobBannersEnabled()) {
                            PSAdmobBanners.updateAdUnit(adUnit);
                        } else {
                            PSMopubBanners.updateAdUnit(adUnit);
                        }
                        break;
                    case MOPUB_AD_TYPE_INTERSTITIAL:
                        PSMopubInterstitials.updateAdUnit(adUnit);
                        break;
                    case MOPUB_AD_TYPE_REWARDED:
                        PSMopubRewardedVideos.updateAdUnit(adUnit);
                        break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * The status is reported to the game and also sent to Dart as the string "true" or "false".
     */
    private static void updateCurrentConsentStatus(boolean currentStatus) {
        GameSpecific.updateCurrentConsentStatusToGame(currentStatus);
        
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("route", FLUTTER_ROUTE_NAME);
            jsonObject.put("action", "updateConsentStatus");
            jsonObject.put("status", currentStatus + "");
        } catch (Exception e) { }
        
        FlutterBridge.sendDataToFlutterModule(jsonObject.toString(), false);
    }
    
    /**
     * Always returns true, whichever way consent went. The opt-out reason is passed only to the
     * game.
     */
    private static boolean updateCurrentConsentStatusFromDart(String optedOut, String optReason) {
        boolean shouldOptOut = optedOut.equals("true");
        if (shouldOptOut) {
            revokeMopubConsent();
        } else {
            grantMopubConsent();
        }
        
        GameSpecific.updateUserChosenConsentStatusToGame(shouldOptOut, optReason);
        return true;
    }
    
    /**
     * Tells Dart about a click with the unit attached; a null unit leaves out the "adUnit" key.
     */
    public static void updateForAdClick(AdUnit adUnit) {
        JSONObject jsonObject = getBaseParamsForDartCall("updateForAdClick", adUnit);
        FlutterBridge.sendDataToFlutterModule(jsonObject.toString(), false);
    }
    
    /**
     * Views go only to the game hook; unlike clicks, nothing is sent to Dart.
     */
    public static void updateForAdView(AdUnit adUnit) {
        AdsGameSpecific.afterView(adUnit);
    }
    
    /**
     * The change is tracked with the old id in the fifth field and the new id in the seventh,
     * before the unit is overwritten, so both values are recorded. The screen field is fixed at
     * "0".
     */
    public static void updateMopubIdToUse(String adUnitName, String adUnitId, String eventName) {
        AdUnit adUnit = getAdUnitForPlacementName(adUnitName);
        if (adUnit == null) {
            return;
        }
        
        Track.trackCounter("ad_tracking", adUnit.getTrackP(), eventName, "0",
                adUnit.getAdUnitId(), adUnit.getTrackG(), adUnitId ,"", "");
        
        adUnit.setAdUnitId(adUnitId);
        
        int mopubAdType = adUnit.getMopubAdType();
        
        switch (mopubAdType) {
            case MOPUB_AD_TYPE_BANNER:
                if (PSAdmobBanners.areAdmobBannersEnabled()) {
                    PSAdmobBanners.updateAdUnit(adUnit);
                } else {
                    PSMopubBanners.updateAdUnit(adUnit);
                }
                break;
            case MOPUB_AD_TYPE_INTERSTITIAL:
                PSMopubInterstitials.updateAdUnit(adUnit);
                break;
            case MOPUB_AD_TYPE_REWARDED:
                PSMopubRewardedVideos.updateAdUnit(adUnit);
                break;
        }
    }
    
    /**
     * A null unit records a debug counter and returns without telling Dart. expireTimestamp is
     * passed through unchanged.
     */
    public static void updatePlacementBidStatus(AdUnit adUnit, boolean status, long expireTimeStamp) {
        if (adUnit == null) {
            Track.trackCounter("debug", "ad_tracking",
                    "bid_status" ,"" + status, "ad_unit_null",
                    "", "", "", "");
            return;
        }
        
        JSONObject jsonObject = getBaseParamsForDartCall("updatePlacementBidStatus", adUnit);
        try {
            jsonObject.put("success", status);
            jsonObject.put("expireTimestamp", expireTimeStamp);
        } catch (Exception e) { }
        
        FlutterBridge.sendDataToFlutterModule(jsonObject.toString(), false);
    }
    
    /**
     * Unlike the bid-status update, a null unit is recorded and the message is still sent without
     * an "adUnit" key. Any load result clears the unit's forced-load flag, and only for names
     * already in the map.
     */
    public static void updatePlacementLoadStatus(boolean status, AdUnit adUnit) {
        if (adUnit == null) {
            Track.trackCounter("debug", "ad_tracking",
                    "placement_load_status" ,"" + status, "ad_unit_null",
                    "", "", "", "");
        }
        
        JSONObject jsonObject = getBaseParamsForDartCall("updatePlacementLoadStatus", adUnit);
        try {
            jsonObject.put("success", status);
        } catch (Exception e) { }
        
        if (adUnit != null && AdsGameSpecific.adLoadForced.containsKey(adUnit.getName())) {
            AdsGameSpecific.adLoadForced.put(adUnit.getName(), false);
        }
        AdsGameSpecific.updatePlacementLoadStatus(status, adUnit);
        FlutterBridge.sendDataToFlutterModule(jsonObject.toString(), false);
    }
    
    /**
     * status is sent as "close" and variant as "count"; a null unit is recorded but the message is
     * still sent.
     */
    public static void updatePlacementStatus(boolean status, int variant, AdUnit adUnit) {
        if (adUnit == null) {
            Track.trackCounter("debug", "ad_tracking",
                    "placement_status" ,"" + status, "ad_unit_null",
                    "", "", "", "");
        }
        
        JSONObject jsonObject = getBaseParamsForDartCall("updatePlacementStatus", adUnit);
        try {
            jsonObject.put("close", status);
            jsonObject.put("count", variant);
        } catch (Exception e) { }
        
        FlutterBridge.sendDataToFlutterModule(jsonObject.toString(), false);
    }
    
    /**
     * Session messages carry no ad unit; state is sent as "reset" and sessionCount as "variant".
     */
    public static void updateSessionInfo(boolean state, int sessionCount) {
        JSONObject jsonObject = getBaseParamsForDartCall("updateSessionInfo", null);
        try {
            jsonObject.put("reset", state);
            jsonObject.put("variant", sessionCount);
        } catch (Exception e) { }
        
        FlutterBridge.sendDataToFlutterModule(jsonObject.toString(), false);
    }
    
}
