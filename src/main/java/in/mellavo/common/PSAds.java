/*
 * Static facade that sits between the game, the Dart side reached through FlutterBridge and the
 * MAX mediation layer. Most methods check isMaxMediation and forward to PSMaxAds or PSMaxBanners;
 * for any other mediation type they do nothing or return false or null. Shared static state is the
 * cached uid, the activity stored by init, and the dartUnitsComputed flag, which lets ad-unit
 * setup run once, either from Dart or from the default path. Calls from Dart arrive through
 * handleDartCall and are dispatched by action name. Messages to Dart are JSON objects carrying
 * route "mediation" plus an action.
 */
package in.mellavo.common;

import android.app.Activity;
import android.util.Log;

import in.mellavo.AdsGameSpecific;
import in.mellavo.GameSpecific;
import in.mellavo.common.flutter.FlutterBridge;
import in.mellavo.common.max.PSMaxAds;
import in.mellavo.common.max.PSMaxBanners;

import io.flutter.plugin.common.j;

import java.util.HashMap;

import org.json.JSONObject;

// handling mediation related stuff
public class PSAds {
  /**
   * Cached sync id, filled by setUid or lazily by getUid; null means it has not been fetched yet.
   */
  public static String uid;
  public static String screen = "";
  public static String puzzleInfo = "";

  // mediation type constants / when adding mediation type add below
  public static String AD_MEDIATION_MAX = "max";
  /**
   * Compared with AdsGameSpecific.mediationType by isIronsourceMediation; no branch in this class
   * forwards anything for this value.
   */
  public static String AD_MEDIATION_IRON_SOURCE = "ironSource";

  // ad type constants
  public static final int PS_AD_TYPE_INTERSTITIAL = 1;
  /**
   * The PS_AD_TYPE values form a separate numbering from the MEDIATION_AD_TYPE values below, even
   * where the numbers match.
   */
  public static final int PS_AD_TYPE_BANNER = 2;
  public static final int PS_AD_TYPE_REWARDED = 3;
  public static final int PS_AD_TYPE_BANNER_FLUTTER = 4;

  // mediation ad unit type constants
  public static final int MEDIATION_AD_TYPE_INTERSTITIAL = 1;
  public static final int MEDIATION_AD_TYPE_BANNER = 2;
  public static final int MEDIATION_AD_TYPE_REWARDED = 3;
  /**
   * Route value put into every JSON message this class sends to Dart, so the Dart side can tell
   * mediation messages apart from others.
   */
  private static final String FLUTTER_ROUTE_NAME = "mediation";

  // console log levels, given as the Android log priority
  public static final int PSAdsCRITICAL = Log.ERROR;

  /**
   * String names for ad types, kept alongside the integer constants above.
   */
  public static final String INTERSTITIAL = "INTERSTITIAL";
  public static final String BANNER = "BANNER";
  public static final String BANNER_FLUTTER = "BANNER_FLUTTER";
  public static final String REWARDED = "REWARDED";
  public static final String VIDEO_1 = "VIDEO_1";
  public static final String VIDEO_2 = "VIDEO_2";
  public static final String RV_BACKFILL = "RV_BACKFILL";
  public static final String SEGMENT = "SEGMENT";
  // ad type constants ends

  private static Boolean dartUnitsComputed = false;
  /**
   * Set by init and used by getUid as the context for User when none is set yet.
   */
  private static Activity activity;

  /**
   * The adUnitType argument is not used; only the unit is passed on to the game-specific hook.
   */
  public static void updateAdUnitAfterImpression(int adUnitType, AdUnit adUnit) {
    AdsGameSpecific.afterImpression(adUnit);
  }

  public static boolean getShouldShowFlutterBanner() {
    if (isMaxMediation()) {
      return PSMaxBanners.getShouldShowFlutterBanner();
    }

    return false;
  }

  /**
   * Reads the MAX banner map without checking the mediation type.
   */
  public static HashMap<String, AdUnit> getBannerAdUnitsMap() {
    return PSMaxBanners.getAdUnitsMap();
  }

  public static void setMopubBannerPlacementFlutter(String flutterInfo) {}

  public static boolean getShouldAdjustTrackRevenue() {
    if (isMaxMediation()) {
      return PSMaxAds.getShouldAdjustTrackRevenue();
    }

    return false;
  }

  public static void shouldShowFlutterBanner(boolean showFlutterBanner) {
    if (isMaxMediation()) {
      PSMaxBanners.setShouldShowFlutterBanner(showFlutterBanner);
    }
  }

  public static void setShouldAdjustTrackRevenue(boolean shouldTrackRevenue) {
    if (isMaxMediation()) {
      PSMaxAds.setShouldAdjustTrackRevenue(shouldTrackRevenue);
    }
  }

  public static void updateAdUnits(String adUnits) {
    if (isMaxMediation()) {
      PSMaxAds.updateAdUnits(adUnits);
    }
  }

  public static boolean isDartUnitsComputed() {
    return dartUnitsComputed;
  }

  /**
   * Lazily fetches the sync id from User and caches it. If the fetch throws, it returns an empty
   * string and leaves uid null, so the next call tries again. It depends on init having stored the
   * activity when User has no context yet.
   */
  public static String getUid() {
    if (uid == null) {
      try {
        if (!User.isContextSet()) {
          User.setContext(activity);
        }

        uid = User.get().getSyncId();
        return uid;
      } catch (Exception e) {
        Log.e(
            "TripCross",
            "mediation max log: game log: sync id: exception fetching from native, "
                + e.getMessage());
        return "";
      }
    } else {
      return uid;
    }
  }

  /**
   * Banner CPM-ceiling updates from Dart are dropped until ad units are computed, so the banner
   * unit being updated already exists.
   */
  public static void updatedBannerUnitComputedWithCPMCeil(String adUnits, String cpmCeil) {
    if (dartUnitsComputed == false) {
      return;
    }

    updateBannerAdUnitWithCPMCeil(adUnits, cpmCeil);
  }

  public static void onBackPressed(Activity activityToBePassed) {
    if (isMaxMediation()) {
      PSMaxAds.onBackPressed();
    }
  }

  public static void sendAdTrackingWithAdUnitId(
    AdUnit adUnit, String trackingEvent, String errorCode, String errorMessage) {
    // pass these while tracking error, easy to debug
    if (isMaxMediation()) {
      PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, trackingEvent, errorCode, errorMessage);
    }
  }

  /**
   * The arguments are passed on in a different order: the unit name first, then the id, then the
   * mediation name.
   */
  public static void updateMediationIdToUse(
    String mediationName,
    String adUnitName,
    String mediationId
  ) {
    if (isMaxMediation()) {
      PSMaxAds.updateMopubIdToUse(adUnitName, mediationId, mediationName);
    }
  }

  public static void setBannerPriceCeilingCPM(String adUnitName, String cpmCeil) {
    if (isMaxMediation()) {
      PSMaxAds.setBannerPriceCeilingCPM(adUnitName, cpmCeil);
    }
  }

  /**
   * Forwards to PSMaxAds whatever the mediation type, unlike most methods here.
   */
  public static void setUid(String uidFromGame) {
    uid = uidFromGame;

    PSMaxAds.setUid(uid);
  }

  public static AdUnit getAdUnitForAdUnitId(String adUnitId) {
    if (isMaxMediation()) {
      return PSMaxAds.getAdUnitForAdUnitId(adUnitId);
    }
    return null;
  }

  public static AdUnit getAdUnitForPlacementName(String placementName) {
    if (isMaxMediation()) {
      return PSMaxAds.getAdUnitForPlacementName(placementName);
    }
    return null;
  }

  /**
   * Passes false, while consent changes that come from Dart pass true. This tells PSMaxAds which
   * path triggered the change.
   */
  public static void grantAllConsents() {
    if (isMaxMediation()) {
      PSMaxAds.grantConsent(false);
    }
  }

  private static void revokeAllConsents() {
    if (isMaxMediation()) {
      PSMaxAds.revokeConsent(false);
    }
  }

  public static void sendDebugAdTrackingWithAdUnitId(AdUnit adUnit, String trackingEvent) {
    if (isMaxMediation()) {
      PSMaxAds.sendDebugAdTrackingWithAdUnitId(adUnit, trackingEvent);
    }
  }

  public static void sendAdTrackingWithAdUnitId(AdUnit adUnit, String trackingEvent) {
    if (isMaxMediation()) {
      PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, trackingEvent);
    }
  }

  public static void updateBannerAdUnitWithCPMCeil(String adUnitId, String cpmCeil) {
    if (isMaxMediation()) {
      PSMaxAds.updateBannerAdUnitWithCPMCeil(adUnitId, cpmCeil);
    }
  }

  public static void newCPMCeilAfterBannerImpressionReceived(String cpmCeil) {
    if (isMaxMediation()) {
      PSMaxAds.newCPMCeilAfterBannerImpressionReceived(cpmCeil);
    }
  }

  /**
   * Chooses between granting and revoking from the game's privacy-policy status. A true status
   * takes the grant branch and false takes the revoke branch, both without the Dart flag.
   */
  public static void updateConsentStatus() {
    boolean isOptedOutOfSale = AdsGameSpecific.getGamePrivacyPolicyStatus();

    String logToPrint = "mediation log: CCPA: DATA_PRIVACY: CONSENT: going to call grant consent: " + isOptedOutOfSale;

    if (isOptedOutOfSale) {
      grantAllConsents();
    } else {
      revokeAllConsents();
    }
  }

  public static void loadAdForPlacement(String placementTag) {
    if (isMaxMediation()) {
      PSMaxAds.loadAdForPlacement(placementTag);
    }
  }

  public static void loadAdForPlacements(String placementTags) {
    if (isMaxMediation()) {
      PSMaxAds.loadAdForPlacements(placementTags);
    }
  }

  /**
   * Call this before anything that needs the stored activity, such as getUid. The activity is kept
   * even when MAX is not the mediation type.
   */
  public static void init(Activity activity) {
    PSAds.activity = activity;
    if (isMaxMediation()) {
      PSMaxAds.init(activity);
    }
  }

  public static void checkAndInitAdUnits() {
    if (isMaxMediation()) {
      PSMaxAds.checkAndInitAdUnits();
    }
  }

  /**
   * The lifecycle forwarders ignore their activity argument and pass nothing on to PSMaxAds.
   */
  public static void onCreate(Activity activity) {
    if (isMaxMediation()) {
      PSMaxAds.onCreate();
    }
  }

  public static void onResume(Activity activity) {
    if (isMaxMediation()) {
      PSMaxAds.onResume();
    }
  }

  public static void onPause(Activity activity) {
    if (isMaxMediation()) {
      PSMaxAds.onPause();
    }
  }

  public static void onDestroy(Activity activity) {
    if (isMaxMediation()) {
      PSMaxAds.onDestroy();
    }
  }

  public static void onStart(Activity activity) {
    if (isMaxMediation()) {
      PSMaxAds.onStart();
    }
  }

  public static void onRestart(Activity activity) {
    if (isMaxMediation()) {
      PSMaxAds.onRestart();
    }
  }

  public static void onStop(Activity activity) {
    if (isMaxMediation()) {
      PSMaxAds.onStop();
    }
  }

  public static boolean isPlacementPlaying(int pos) {
    if (isMaxMediation()) {
      return PSMaxAds.isPlacementPlaying(pos);
    }

    return false;
  }

  public static boolean showAnyPlacementAvailable(
    String position, String uid, String puzzleName) {
    if (isMaxMediation()) {
      return PSMaxAds.showAnyPlacementAvailable(position, uid, puzzleName);
    }

    return false;
  }

  public static void resetRetryCount(int position) {
    if (isMaxMediation()) {
      PSMaxAds.resetRetryCount(position);
    }
  }

  public static boolean isAnyPlacementAvailable(String position) {
    if (isMaxMediation()) {
      return PSMaxAds.isAnyPlacementAvailable(position);
    }

    return false;
  }

  public static void updateAdUnitIdToUse(AdUnit adUnit) {
    if (isMaxMediation()) {
      PSMaxAds.updateAdUnitIdToUse(adUnit);
    }
  }

  public static void updateSessionDataReceivedFromDart(j call) {
    if (isMaxMediation()) {
      PSMaxAds.updateSessionDataReceivedFromDart(call);
    }
  }

  public static void updateForAdView(AdUnit adUnit) {
    AdsGameSpecific.afterView(adUnit);
  }

  public static boolean isPlacementAvailable(String position) {
    if (isMaxMediation()) {
      return PSMaxAds.isPlacementAvailable(position);
    }

    return false;
  }

  /**
   * Delegates to PSMaxAds.loadMediationAdType with the same position and ad type.
   */
  public static boolean loadMopubAdType(int position, int adType) {
    if (isMaxMediation()) {
      return PSMaxAds.loadMediationAdType(position, adType);
    }

    return false;
  }

  public static boolean showPlacement(String position, String uid, String puzzleName) {
    if (isMaxMediation()) {
      return PSMaxAds.showPlacement(position, uid, puzzleName);
    }

    return false;
  }

  public static boolean hidePlacement(String position, String uid, String puzzleName) {
    if (isMaxMediation()) {
      return PSMaxAds.hidePlacement(position, uid, puzzleName);
    }

    return false;
  }

  /**
   * Fallback for when Dart never reports computed units. It marks units as computed and logs a
   * tracking counter tagged "default" with the consent inputs. It then initializes ad units only
   * if the game's privacy status is true or PSMaxAds reports that consent was checked.
   */
  public static void initMediationSdkDefault() {
    // call init for default mediation
    if (dartUnitsComputed) {
      return;
    }
    Track.trackCounter("ad_tracking", "adUnits_computed", "default", "" + AdsGameSpecific.getGamePrivacyPolicyStatus(), "" + PSMaxAds.checkIfConsentChecked(), "", "", "", "");
    dartUnitsComputed = true;

    if (AdsGameSpecific.getGamePrivacyPolicyStatus() || PSMaxAds.checkIfConsentChecked()) {
      checkAndInitAdUnits();
    }
  }

  /**
   * Builds a "updateSessionInfo" message for Dart and sends it without the second FlutterBridge
   * flag. If maxVariants is not valid JSON, the exception is logged and the fields already added
   * (route, action, isTablet, mediationType) are still sent without the rest.
   */
  public static void updateSessionInfo(
    String maxVariants, int ironsourceVariant, boolean isFirstSession, int calendarDay) {
    String logToPrint =
      "mediation log: updateSessionInfo - max "
      + maxVariants
      + " ironsource - "
      + ironsourceVariant
      + " isFirstSession - "
      + isFirstSession;

    JSONObject data = PSAds.getBaseParamsForDartCall("updateSessionInfo", null);
    try {
      data.put("mediationType", AdsGameSpecific.getAdMediationType());

      // Parsed so that maxVariants is sent nested as a JSON object rather than as a quoted string.
      JSONObject maxVariantsJson = new JSONObject(maxVariants);
      data.put("maxVariants", maxVariantsJson);
      data.put("ironsourceVariant", ironsourceVariant);
      data.put("buildNum", PSUtil.getVersionCode());
      data.put("isFirstSession", isFirstSession);
      data.put("calendarDay", calendarDay);
      data.put("buildNum", PSUtil.getVersionCode());

      JSONObject pcbInfo = new JSONObject();
      pcbInfo.put("initPCB", AdsGameSpecific.getIsPriceCeilingBannerFeatureEnabled());
      pcbInfo.put("pcbRuntimes", AdsGameSpecific.loadAdmonMaxPCBRuntime());

      // pcbInfo is stored as a serialized string, not as a nested object, so Dart must decode it a
      // second time.
      data.put("pcbInfo", pcbInfo.toString());

    } catch (Exception e) {
      Analytics.logException(e);
    }

    FlutterBridge.sendDataToFlutterModule(data.toString(), false);
  }

  /**
   * Level is an Android log priority such as PSAdsCRITICAL; every message gets the same tag and a
   * "mediation log: " prefix.
   */
  public static void consoleLog(int level, String msg) {
    Log.println(level, "TripCross", "mediation log: " + msg);
  }

  public static boolean isMaxMediation() {
    // The check is repeated on every forwarded call, so a change to AdsGameSpecific.mediationType
    // takes effect immediately. A null mediationType would throw here.
    return AdsGameSpecific.mediationType.equals(AD_MEDIATION_MAX);
  }

  public static boolean isIronsourceMediation() {
    return AdsGameSpecific.mediationType.equals(AD_MEDIATION_IRON_SOURCE);
  }

  /**
   * Entry point for mediation calls from Dart. It returns false when no action is present or the
   * action is unknown, so the caller can try other handlers. Every recognised action returns true,
   * including the consent action, whose helper always returns true.
   */
  public static boolean handleDartCall(j methodCall) {
    String action = (String) methodCall.a("a");

    if (action == null) {
      return false;
    }

    switch (action) {
      case "unitsComputed":
        {
          // On the first "unitsComputed" this becomes the ad-unit configuration; any later ones
          // are ignored by the computed flag.
          String adUnits = (String) methodCall.a("adUnits");
          mediationDartUnitsComputed(adUnits);
          return true;
        }
      case "configLoaded":
        {
          mediaionDartConfigLoaded();
          return true;
        }
      case "setBannerCPMCeil":
        {
          setBannerPriceCeilingCPM(
            (String) methodCall.a("adUnit"), (String) methodCall.a("cpmCeil"));
          return true;
        }
      case "newCPMCeilAfterBannerImpression":
        {
          newCPMCeilAfterBannerImpressionReceived((String) methodCall.a("cpmCeil"));
          return true;
        }
      case "updatedBannerUnitWithCPMCeil":
        {
          updatedBannerUnitComputedWithCPMCeil(
            (String) methodCall.a("adUnits"), (String) methodCall.a("cpmCeil"));
          return true;
        }
      case "sessionData":
        {
          updateSessionDataReceivedFromDart(methodCall);
          return true;
        }
      case "updateMediationConsentStatus":
        {
          return updateCurrentConsentStatusFromDart(
            (String) methodCall.a("optedOut"), (String) methodCall.a("optReason"));
        }
    }

    return false;
  }

  /**
   * Only the exact string "true" counts as opted out: "true" revokes MAX consent and "TRUE" or
   * "false" grants it. The true flag marks the change as coming from Dart, and the game is told in
   * both cases. A null optedOutStr would throw on equals.
   */
  private static boolean updateCurrentConsentStatusFromDart(String optedOutStr, String optReason) {
    String logToPrint =
      "mediation log: CCPA: DATA_PRIVACY: CONSENT: got call from dart to native: "
      + optedOutStr
      + ":"
      + optReason;

    boolean optedOut = optedOutStr.equals("true");

    if (optedOut) {
      if (isMaxMediation()) {
        PSMaxAds.revokeConsent(true);
      }
    } else {
      if (isMaxMediation()) {
        PSMaxAds.grantConsent(true);
      }
    }

    GameSpecific.updateUserChosenConsentStatusToGame(optedOut, optReason);

    return true;
  }

  /**
   * Tells the game first, then sends an "updateConsentStatus" message to Dart with the status as
   * the string "true" or "false". Any JSON error is swallowed and whatever was built is still
   * sent.
   */
  public static void updateCurrentConsentStatus(boolean hasUserOptedOut) {
    // let game handle the graph with this status.
    GameSpecific.updateCurrentConsentStatusToGame(hasUserOptedOut);

    JSONObject data = new JSONObject();
    try {
      data.put("route", PSAds.FLUTTER_ROUTE_NAME);
      data.put("action", "updateConsentStatus");
      data.put("status", "" + hasUserOptedOut);
    } catch (Exception e) {
    }

    FlutterBridge.sendDataToFlutterModule(data.toString(), false);
  }

  /**
   * Dart path for computing ad units. The first call loads the units into PSMaxAds, sets the flag
   * and logs a counter tagged "from_dart". It then initializes units under the same consent
   * condition as the default path; repeated calls do nothing.
   */
  public static void mediationDartUnitsComputed(String adUnits) {
    String log = "mediation log: mediationDartUnitsComputed - " + adUnits;
    if (dartUnitsComputed) {
      return;
    }

    updateAdUnits(adUnits);

    // Set after updateAdUnits, so the units are loaded before the flag lets CPM-ceiling updates
    // through.
    dartUnitsComputed = true;

    Track.trackCounter("ad_tracking", "adUnits_computed", "from_dart", "" + AdsGameSpecific.getGamePrivacyPolicyStatus(), "" + PSMaxAds.checkIfConsentChecked(), "", "", "", "");

    if (AdsGameSpecific.getGamePrivacyPolicyStatus() || PSMaxAds.checkIfConsentChecked()) {
      checkAndInitAdUnits();
    }
  }

  /**
   * A null unit is only counted under "ad_unit_null" and goes no further. Otherwise the unit's
   * forced-load flag is cleared, and then the game is told the result.
   */
  public static void updatePlacementLoadStatus(boolean success, AdUnit adUnit) {
    if (adUnit == null) {
      Track.trackCounter(
        "debug",
        "ad_tracking",
        "placement_load_status",
        "" + success,
        "ad_unit_null", "", "", "", "");
      return;
    }

    // The containsKey check means only units already in the map are reset to false; no new entries
    // are added for other units.
    if (AdsGameSpecific.adLoadForced.containsKey(adUnit.getName())) {
      AdsGameSpecific.adLoadForced.put(adUnit.getName(), false);
    }

    AdsGameSpecific.updatePlacementLoadStatus(success, adUnit);
  }

  public static void mediaionDartConfigLoaded() {
    AdsGameSpecific.mopubDartConfigLoaded();
  }

  /**
   * Common header for messages to Dart: route, action, a tablet flag and, when given, the ad
   * unit's JSON. Exceptions are swallowed, so callers always get a non-null object, which may be
   * only partly filled.
   */
  public static JSONObject getBaseParamsForDartCall(String action, AdUnit adUnit) {
    JSONObject jsonToSend = new JSONObject();
    try {
      jsonToSend.put("route", PSAds.FLUTTER_ROUTE_NAME);
      jsonToSend.put("action", action);
      jsonToSend.put("isTablet", PSUtil.isTablet());
      if (adUnit != null) {
        jsonToSend.put("adUnit", adUnit.getJSONObject());
      }
    }catch (Exception e){}
    
    return jsonToSend;
  }
}
