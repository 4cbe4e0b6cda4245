/*
 * Sends data-privacy actions to the Flutter module under the "data_privacy" route, and passes
 * privacy state from Dart to GameSpecific unchanged. Each sender builds a small JSON message,
 * catches any put failure, and sends with the two-argument sendDataToFlutterModule form.
 */
package in.mellavo.common;

import in.mellavo.GameSpecific;
import in.mellavo.Util;
import in.mellavo.common.flutter.FlutterBridge;

import org.json.JSONObject;

public class PSPrivacy {

    private static final String FLUTTER_ROUTE_NAME = "data_privacy";

    public static void triggerCancelDeleteRequestOnDart() {
        JSONObject privacyJson = new JSONObject();
        try {
            privacyJson.put("route", FLUTTER_ROUTE_NAME);
            privacyJson.put("action", "sendCancelDeletionRequest");
        } catch (Exception e) {
        }
        FlutterBridge.sendDataToFlutterModule(privacyJson.toString(), false);
    }

    public static void triggerStatusUpdateForDataPrivacyRequestsOnDart() {
        JSONObject privacyJson = new JSONObject();
        try {
            privacyJson.put("route", FLUTTER_ROUTE_NAME);
            privacyJson.put("action", "updateDataRequestStatus");
        } catch (Exception e) {
        }
        FlutterBridge.sendDataToFlutterModule(privacyJson.toString(), false);
    }

    /**
     * refId and gid are added as given. A null one is left out, because JSONObject.put with a null
     * value removes the key.
     */
    public static void checkAndCancelDeleteRequestOnLogin(String refId, String gid) {
        JSONObject privacyJson = new JSONObject();
        try {
            privacyJson.put("route", FLUTTER_ROUTE_NAME);
            privacyJson.put("action", "checkAndSendCancelDeletionRequestOnLogin");
            privacyJson.put("refId", refId);
            privacyJson.put("gid", gid);
        } catch (Exception e) {
        }
        FlutterBridge.sendDataToFlutterModule(privacyJson.toString(), false);
    }

    /**
     * The message is logged and forwarded as is, without parsing.
     */
    public static void sendDataPrivacyStatesToGame(String message) {
        Util.logD("TCFlutter", "Flutter call back to native:" + message);
        GameSpecific.updateUserPrivacyDataFromDart(message);
    }

}
