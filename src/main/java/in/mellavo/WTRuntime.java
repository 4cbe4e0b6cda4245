/*
 * Provides lazily created, process-wide access to the runtime JSON stored under
 * "trcr_runtime.json". setContext must be called before get, and every get reloads the JSON from
 * storage. getFieldValue looks names up inside that JSON's "rawRuntime" object.
 */
package in.mellavo;

import android.content.Context;

import in.mellavo.common.Analytics;

import org.json.JSONObject;

/*
 * Singleton class to get runtime values stored in local storage.
 * usage:
 * 1) WTRuntime.setContext before asking for the object.
 * 2) WTRuntime.get() to get WTRuntime object.
 *
 */
public class WTRuntime {
    private static Context context;
    private static WTRuntime WTRuntime = null;

    private JSONObject dynamicRuntime = new JSONObject();

    private WTRuntime() {
    }

    public static WTRuntime get() throws Exception {
        // The context is only checked for null in this class; a null context makes get throw
        // instead of returning an object.
        if (context == null) {
            throw new Exception("WTRuntime context must be initialized before asking for WTRuntime object.");
        }

        if (WTRuntime == null) {
            WTRuntime = new WTRuntime();
        }

        // The JSON is reloaded on every call. If loading fails, the exception is logged and the
        // previous dynamicRuntime stays in place.
        WTRuntime.load();

        return WTRuntime;
    }

    private boolean load() {
        try {
            String data = GameSpecific.loadFromLocalStorage("trcr_runtime.json");
            dynamicRuntime = new JSONObject(data);
        } catch (Exception e) {
            Analytics.logException(e);
            return false;
        }

        return true;
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public String getFieldValue(String fieldName) {
        // Returns null when "rawRuntime" is missing, when the field is absent, or when reading it
        // throws; any exception is logged.
        String value = null;

        try {
            String str = "calling getField WTRuntime - " + fieldName;

            JSONObject rawRuntime = dynamicRuntime.getJSONObject("rawRuntime");
            if (rawRuntime.has(fieldName)) {
                value = rawRuntime.getString(fieldName);
            } else {
                str = "value WTRuntime - no " + fieldName;
            }

            str = "value getField WTRuntime - " + fieldName + " - " + value;
        } catch (Exception e) {
            Analytics.logException(e);
        }

        return value;
    }
}
