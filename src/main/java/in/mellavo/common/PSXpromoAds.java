/*
 * Carries cross-promotion ad traffic between the native side and an embedded Flutter module, and
 * passes its results on to the game's script layer. JSON strings from the game set the eligibility
 * flag and the tracking phylum. The init, showPlacement and onAppResume methods each build a
 * command object with a "route" and an "action" and hand it to FlutterBridge. Replies from Dart
 * arrive through handleDartCall, which records whether creatives are available or forwards store
 * redirects and rewarded-video events as callbacks. canShowPSXpromoAds needs both static flags, so
 * it stays false until eligibility is set and an "initComplete" reply reports creatives.
 */
package in.mellavo.common;

import android.net.Uri;

import in.mellavo.GameSpecific;
import in.mellavo.Util;
import in.mellavo.common.flutter.FlutterBridge;

import io.flutter.plugin.common.j;

import org.json.JSONObject;

public class PSXpromoAds {

    /**
     * Sent as "phylumString" with each showPlacement command, and stays empty until
     * setEligibleForPSXpromoAdsVariables parses a value.
     */
    public static String phylumForTracking = "";
    public static boolean eligibleForPSXpromoAds = false;
    /**
     * Set only by an "initComplete" reply from Dart. A value that cannot be read as a boolean
     * resets it to false.
     */
    public static boolean arePSXpromoAdsCreativesAvailable = false;

    /**
     * The controller name goes in each command's "route" field and one of the three action names
     * goes in its "action" field, so the Flutter module can dispatch the command.
     */
    public static String PS_XPROMO_ADS_FLUTTER_CONTROLLER = "PSXpromoAds";
    public static String PS_XPROMO_ADS_FLUTTER_ACTION_INIT = "init";
    public static String PS_XPROMO_ADS_FLUTTER_ACTION_SHOW_PLACEMENT = "showPlacement";
    public static String PS_XPROMO_ADS_FLUTTER_ACTION_ON_APP_RESUME = "onAppResume";

    /**
     * Expects a JSON string such as {"eligibleForPSXpromoAds":true,"phylumForTracking":"x"}. Any
     * parse failure or missing key is swallowed. The flag is assigned before the phylum is read,
     * so if only the phylum key is missing, the new flag value still stands.
     */
    public static void setEligibleForPSXpromoAdsVariables(String data) {
        try {
            JSONObject obj = new JSONObject(data);
            eligibleForPSXpromoAds = obj.getBoolean("eligibleForPSXpromoAds");
            phylumForTracking = obj.getString("phylumForTracking");
        } catch (Exception ex) {

        }
    }

    /**
     * Returns true only if every named placement maps to a known ad unit of the rewarded type. A
     * single unknown name or another type gives false. An empty array gives true because the loop
     * never runs.
     */
    public static boolean checkIfOnlyRewardedVideosReq(String[] phylums) {
        for (int i = 0; i < phylums.length; i++) {
            AdUnit adUnit = PSAds.getAdUnitForPlacementName(phylums[i]);
            if (adUnit == null) {
                return false;
            }
            // 3 is the rewarded video ad type
            if (adUnit.getPsAdType() != 3) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads isStaging, isLAT and adId from data. If parsing fails partway, the exception is
     * swallowed and whatever keys were already put are sent anyway, possibly an empty object,
     * because the send sits outside the try.
     */
    public static void initialisePSXpromoAds(String data) {
        JSONObject xpromoAdsData = new JSONObject();

        try {
            JSONObject obj = new JSONObject(data);
            boolean isStaging = obj.getBoolean("isStaging");
            boolean isLAT = obj.getBoolean("isLAT");
            String adId = obj.getString("adId");

            xpromoAdsData.put("route", PS_XPROMO_ADS_FLUTTER_CONTROLLER);
            xpromoAdsData.put("action", PS_XPROMO_ADS_FLUTTER_ACTION_INIT);

            xpromoAdsData.put("platform", 0);
            xpromoAdsData.put("isTablet", Util.isTablet());
            xpromoAdsData.put("hostGameId", String.valueOf(11));
            xpromoAdsData.put("isStaging", isStaging);
            xpromoAdsData.put("isLAT", isLAT);
            xpromoAdsData.put("adId", adId);

        } catch (Exception ex) {

        }

        FlutterBridge.sendDataToFlutterModule(xpromoAdsData.toString(), false);
    }

    public static void showPlacement() {
        JSONObject adCommand = new JSONObject();

        try {
            adCommand.put("route", PS_XPROMO_ADS_FLUTTER_CONTROLLER);
            adCommand.put("action", PS_XPROMO_ADS_FLUTTER_ACTION_SHOW_PLACEMENT);
            adCommand.put("phylumString", phylumForTracking);
        } catch (Exception ex) {

        }
        FlutterBridge.sendDataToFlutterModule(adCommand.toString(), false, false);
    }

    public static void onAppResume() {
        JSONObject adCommand = new JSONObject();

        try {
            adCommand.put("route", PS_XPROMO_ADS_FLUTTER_CONTROLLER);
            adCommand.put("action", PS_XPROMO_ADS_FLUTTER_ACTION_ON_APP_RESUME);
        } catch (Exception ex) {

        }
        FlutterBridge.sendDataToFlutterModule(adCommand.toString(), false, false);
    }

    /**
     * Reads "method" and "args" from the channel call. The args arrive URL-encoded and are decoded
     * before JSON parsing. A missing method leaves action empty, which matches no case, so the
     * call is ignored. Unparseable args leave params null, so "initComplete" changes nothing and
     * "redirectToStore" sends an empty game id.
     */
    public static void handleDartCall(j call) {
        String action = "";

        if (call.c("method")) {
            action = (String) call.a("method");
        }

        JSONObject params = null;

        if (call.c("args")) {
            String encodedParams = (String) call.a("args");
            String paramData = Uri.decode(encodedParams);

            try {
                params = new JSONObject(paramData);
            } catch (Exception ex) {

            }

        }

        switch (action) {
            case "initComplete":
                if (params != null && params.has("creativesAvailable")) {
                    try {
                        arePSXpromoAdsCreativesAvailable = params.getBoolean("creativesAvailable");
                    } catch (Exception ex) {
                        arePSXpromoAdsCreativesAvailable = false;
                    }
                }
                break;

            case "redirectToStore":
                String gameIdToRedirectTo = "";

                if (params != null && params.has("gameIdToRedirectTo")) {
                    try {
                        gameIdToRedirectTo = params.getString("gameIdToRedirectTo");
                    } catch (Exception ex) {

                    }
                }
                GameSpecific.sendCallBack("psXpromoAdsObj.redirectToStoreUsingGameId", gameIdToRedirectTo);
                break;

            case "grantVideoReward":
                PSXpromoAds.grantVideoReward();
                break;

            case "closeRewardedVideo":
                PSXpromoAds.rewardedVideoClosed();
                break;
        }
    }

    /**
     * Sends two script callbacks in order: first to the general ads object, then to the
     * cross-promotion object.
     */
    public static void grantVideoReward() {
        Util.sendJSCallBack("psMopubAdsObj.afterSuccessfulViewOfPSXpromoAds", "");
        Util.sendJSCallBack("psXpromoAdsObj.grantVideoReward", "");
    }

    public static void rewardedVideoClosed() {
        Util.sendJSCallBack("psXpromoAdsObj.rewardedVideoClosed", "");
    }

    public static boolean canShowPSXpromoAds() {
        return eligibleForPSXpromoAds && arePSXpromoAdsCreativesAvailable;
    }
}
