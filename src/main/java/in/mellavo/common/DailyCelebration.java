/*
 * Relays the daily celebration screen between Flutter and the game. handleDartCall turns each
 * known action into a named game callback that carries a small JSON payload. openDailyCelebration
 * sends a route request the other way. Errors while building or sending a payload are logged and
 * not rethrown.
 */
package in.mellavo.common;

import in.mellavo.GameSpecific;
import in.mellavo.common.flutter.FlutterBridge;

import org.json.JSONObject;

import ua.MethodCall;

public class DailyCelebration {

    private static final String UPDATE_TOKEN = "updateToken";
    private static final String DAILY_MISSION_TAB_FTUE_SEEN = "dmTabFTUESeen";
    private static final String CLOSE_DAILY_CELEBRATION = "closeDailyCelebration";
    private static final String GRANT_MILESTONE_REWARDS = "grantRewards";

    /**
     * Reads the action from argument "a". Returns true for any of the four known actions, even if
     * its callback failed. Returns false for every other action, so the caller can try other
     * handlers.
     */
    public static boolean handleDartCall(MethodCall call) {
        String action = call.argument("a");
        JSONObject json = new JSONObject();
        switch (action) {
            case UPDATE_TOKEN:
                try {
                    // Copies "ti" unchanged. If it is missing, JSONObject.put with a null value
                    // removes the key, so the callback gets "{}".
                    json.put("ti", call.argument("ti"));
                    GameSpecific.sendCallBack("dailyCelebrationObj.updateTokenCallBack", json.toString());
                } catch (Exception e) {
                    Analytics.logException(e);
                }
                return true;

            case DAILY_MISSION_TAB_FTUE_SEEN:
                try {
                    // Sends the still-empty JSON object, since this action carries no arguments.
                    GameSpecific.sendCallBack("dailyCelebrationObj.dailyMissionTabFTUESeenCallback", json.toString());
                } catch (Exception e) {
                    Analytics.logException(e);
                }
                return true;

            case CLOSE_DAILY_CELEBRATION:
                try {
                    json.put("src", call.argument("src"));
                    json.put("dmo", call.argument("dmo"));
                    GameSpecific.sendCallBack("dailyCelebrationObj.dailyCelebrationCloseCallBack", json.toString());
                } catch (Exception e) {
                    Analytics.logException(e);
                }
                return true;

            case GRANT_MILESTONE_REWARDS:
                try {
                    json.put("r", call.argument("r"));
                    GameSpecific.sendCallBack("dailyCelebrationObj.grantRewardsCallback", json.toString());
                } catch (Exception e) {
                    Analytics.logException(e);
                }
                return true;

            default:
                return false;
        }
    }

    public static void openDailyCelebration(String data) {
        JSONObject params = new JSONObject();
        try {
            params.put("route", "dc");
            // The raw data string goes under "c" next to the route key. If building this object
            // fails, nothing is sent to Flutter.
            params.put("c", data);
        } catch(Exception e) {
            Analytics.logException(e);
            return;
        }

        FlutterBridge.sendDataToFlutterModule(
                params.toString(),
                true,
                false,
                false
        );
    }
}
