/*
 * Estimates server time from one server timestamp paired with the device's since-boot clock
 * reading at sync, persisting both in SharedPreferences. fetchServerTime sends a ping whose
 * handler stores the pair. getCurrentTime loads the pair lazily, drops it after a reboot, and adds
 * the elapsed seconds. init must supply the context first.
 */
package in.mellavo.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONObject;

public class PSServerTime {

    private static Context context;

    /**
     * fetched turns true only after a response parses, so failed attempts can be retried. For the
     * two times, -1 means not yet read from preferences and 0 means no sync.
     */
    private static boolean fetched = false;
    private static long lastServerSyncTime = -1;
    private static long lastSyncedElapseTime = -1;

    public static void init(Context pContext) {
        PSServerTime.context = pContext;
    }

    public static void fetchServerTime() {
        if(!fetched) {
            try {
                HashMap<String, String> params = new HashMap<>();
                JSONObject tempJSONObj = new JSONObject();
                tempJSONObj.put("c", "user");
                tempJSONObj.put("a", "ping");
                params.put("data", tempJSONObj.toString());
                Controller c = new Controller("https://prod.gameserver.example/login/rest");
                Controller.setContext(PSServerTime.context);
                c.setServerRespHandlerObject(new PSServerTime.PSServerTimeResponseHandler());
                c.sendHttpRequest("user", "ping", params);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("TripCross", "Server Time Error Logs: " + e.toString());
            }
        }
    }

    /**
     * Example: server time 1000, stored elapsed 20900 ms and current elapsed 65500 ms give 1000 +
     * 65 - 20 = 1045, since each reading is cut to whole seconds separately. A server time of 0
     * falls back to PSUtil.getCurrentTimestamp().
     */
    public static long getCurrentTime() {
        if(lastServerSyncTime == -1 || lastSyncedElapseTime == -1) {
            SharedPreferences sp = context.getSharedPreferences("in.mellavo.tripcross.serverTimePrefs", 0);
            lastServerSyncTime = sp.getLong("last_synced_server_time", 0);
            lastSyncedElapseTime = sp.getLong("last_synced_elapsed_time", 0);
            sanitizeServerTime();
        }

        if(lastServerSyncTime == 0) {
            return PSUtil.getCurrentTimestamp();
        }

        return lastServerSyncTime + (((long)SystemClock.elapsedRealtime() / 1000) - (lastSyncedElapseTime / 1000));
    }

    public static void resetTime() {
        lastServerSyncTime = 0;
        lastSyncedElapseTime = 0;
        SharedPreferences sp = PSServerTime.context.getSharedPreferences("in.mellavo.tripcross.serverTimePrefs", 0);
        SharedPreferences.Editor spEditor = sp.edit();
        spEditor.clear();
        spEditor.putLong("last_synced_server_time", lastServerSyncTime);
        spEditor.putLong("last_synced_elapsed_time", lastSyncedElapseTime);
        spEditor.apply();
    }

    /**
     * elapsedRealtime restarts from zero at boot, so a stored reading larger than the current one
     * means the pair predates a reboot. Resetting to 0 switches getCurrentTime to the fallback.
     */
    private static void sanitizeServerTime() {
        if(lastServerSyncTime != -1 && lastSyncedElapseTime != -1 && lastSyncedElapseTime > SystemClock.elapsedRealtime()) {
            resetTime();
        }
    }

    static public class PSServerTimeResponseHandler extends Controller.ServerResponseHandler {

        /**
         * Reads "ts" with getString and Long.parseLong, and takes the elapsed reading right after,
         * so both describe the same moment. Preferences are cleared and rewritten with apply,
         * which writes asynchronously.
         */
        @Override
        void onSuccess(String success) {
            try {
                JSONObject respObj = new JSONObject(success);
                lastServerSyncTime = Long.parseLong(respObj.getString("ts"));
                lastSyncedElapseTime = SystemClock.elapsedRealtime();
                SharedPreferences sp = PSServerTime.context.getSharedPreferences("in.mellavo.tripcross.serverTimePrefs", 0);
                SharedPreferences.Editor spEditor = sp.edit();
                spEditor.clear();
                spEditor.putLong("last_synced_server_time", lastServerSyncTime);
                spEditor.putLong("last_synced_elapsed_time", lastSyncedElapseTime);
                spEditor.apply();
                fetched = true;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("TripCross", "Server Time Error Logs: " + e.toString());
            }
        }

        /**
         * Nothing is recorded here, so fetched stays false and the next fetchServerTime call sends
         * again.
         */
        @Override
        void onFailure(VolleyError failure) {

        }
    }

}
