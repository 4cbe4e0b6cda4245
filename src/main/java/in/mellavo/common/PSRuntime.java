/*
 * Holds runtime configuration loaded from local storage and answers string and int lookups against
 * it, falling back to defaults.
 */
package in.mellavo.common;

import android.content.Context;

import in.mellavo.GameSpecific;
import in.mellavo.Util;

import org.json.JSONObject;

public class PSRuntime {
    private static Context context = null;
    /**
     * Starts empty, so lookups before a successful load return the defaults.
     */
    private static JSONObject rawRuntime = new JSONObject();

    public static void init(Context pContext) {
        PSRuntime.setContext(pContext);
        load();
    }

    /**
     * Replaces rawRuntime only when the stored text parses and contains a "rawRuntime" object.
     * Returns true whenever parsing succeeds, even without that key, and false on any exception,
     * keeping the previous object.
     */
    public static boolean load() {
        try {
            String str = GameSpecific.loadFromLocalStorage("trcr_runtime.json");
            JSONObject tempJsonObj = new JSONObject(str);
            if(tempJsonObj.has("rawRuntime")) {
                PSRuntime.rawRuntime = tempJsonObj.getJSONObject("rawRuntime");
                Util.logD("PSRuntime", "PSRuntime: " + rawRuntime.toString());
            }
            return true;
        } catch(Exception ex) {
        }
        return false;
    }

    public static void setContext(Context pContext) {
        PSRuntime.context = pContext;
    }

    /**
     * Returns null when the key is absent.
     */
    public static String getRawRuntimeString(String key) {
        Util.logD("PSRuntime", "calling getRawRuntime PSRuntime" + key);
        String value = null;
        if(rawRuntime == null) return value;
        try {
            if(rawRuntime.has(key))
                value = rawRuntime.getString(key);
            Util.logD("PSRuntime", "value getRawRuntime PSRuntime" + value);
        }
        catch(Exception e) {
            Analytics.logException(e);
        }
        return value;
    }

    /**
     * Defaults to 0, or to 1 for "psciMaxRv2". A stored value overrides the default, while one
     * getInt cannot read is logged through Analytics and the default is returned.
     */
    public static int getRawRuntimeInt(String key) {

        Util.logD("PSRuntime", "calling getRawRuntime PSRuntime" + key);
        int value = 0;

        if("psciMaxRv2".equals(key))
            value = 1;
            
        if(rawRuntime == null) return value;

        try{
            if(rawRuntime.has(key))
                value = rawRuntime.getInt(key);

            Util.logD("PSRuntime", "value getRawRuntime PSRuntime" + value);
        }
        catch(Exception e) {
            Analytics.logException(e);
        }
        return value;
    }

}
