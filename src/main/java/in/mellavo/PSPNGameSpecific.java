/*
 * Exposes static game-level constants and entry points, most of which forward one to one to
 * helpers such as PSUtil, XPromoUtil, GameSpecific, Analytics, Util, Quests, FlutterBridge and
 * Track. The only method with its own logic is sendXpromoNotifTracking, which maps a numeric
 * status to tracking fields before handing them to Track.
 */
package in.mellavo;

import android.content.Context;

import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;
import in.mellavo.common.flutter.FlutterBridge;
import in.mellavo.pspn.Quests;
import in.mellavo.pspn.XPromoUtil;

public class PSPNGameSpecific {
    // General
    public static final int GAME_ID = 11;
    public static final String TAG = "TripCross";

    // Quest
    public static final String QUESTS_DATA = "trcr_quests.json";
    public static final String QUESTS_NOTIF_DATA = "notif_trcr_quests.json";
    public static final String QUESTS_COME_BACK_NOTIF = "come_back_notif_trcr_quests.json";

    public static long getCurrentServerTime() {
        return PSUtil.getCurrentServerTime();
    }

    // Xpromo
    public static void gettingSharedData(String key, String value) {
        XPromoUtil.gettingSharedData(key, value);
    }

    public static String loadFromLocalStorage(String key) {
        return GameSpecific.loadFromLocalStorage(key);
    }

    // Analytics
    public static void logException(Exception e) {
        Analytics.logException(e);
    }

    // Util
    public static void saveFileAs(String fileName, byte[] data) {
        Util.saveFileAs(fileName, data);
    }

    // Quest
    public static void saveNotifData(int gameId, boolean shouldWrite, boolean value) {
        Quests.saveNotifData(gameId, shouldWrite, value);
    }

    public static boolean saveToLocalStorage(String key, String value) {
        return GameSpecific.saveToLocalStorage(key, value);
    }

    // Flutter
    public static void sendDataToFlutterModule(String eventName, boolean eventValue) {
        FlutterBridge.sendDataToFlutterModule(eventName, eventValue);
    }

    public static void sendDataToFlutterModule(String eventName, boolean eventValue, boolean isDataReady) {
        FlutterBridge.sendDataToFlutterModule(eventName, eventValue, isDataReady);
    }

    public static void sendJSCallBack(String key, String value) {
        Util.sendJSCallBack(key, value);
    }

    // Analytics
    public static void sendXpromoNotifTracking(String promoName, String promoData, Integer status, Integer notifCode) {
        // All three fields start empty, so a status other than 0, 1 or 2 still sends a counter,
        // with an empty event value.
        String trackEV = "";
        String trackEN = "";
        String trackL = "";
        // status is unboxed by the switch, so a null status throws NullPointerException. notifCode
        // is read only in case 0, where it must be non-null.
        switch (status) {
            case 0:
                trackEV = "not_sent";
                // Example: status 0 with notifCode 3 gives trackEV "not_sent" and trackEN "3".
                trackEN = notifCode.toString();
                trackL = "";
                break;
            case 1:
                trackEV = "sent";
                trackEN = "";
                trackL = "";
                break;
            case 2:
                trackEV = "click";
                trackEN = "";
                trackL = "";
                break;
        }
        // trackL is empty in every branch. The category "XPROMO", the type "xpromo_notif" and the
        // count "1" are fixed for every call.
        Track.trackCounterNative("XPROMO", promoName, promoData, "xpromo_notif", trackEV, trackEN, "", "1", trackL);
    }

    public static void setContext(Context ctx) {
        // Only Track receives the context here; the other forwarded helpers are not given it by
        // this method.
        Track.setContext(ctx);
    }

    // Xpromo
    public static void shareDataBetweenGames(String key, String value) {
        XPromoUtil.shareDataBetweenGames(key, value);
    }

    public static void showMessage(String msg) {
        Util.showMessage(msg);
    }
}
