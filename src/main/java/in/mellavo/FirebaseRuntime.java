/*
 * Applies analytics user properties pushed in messages and later puts expired ones back to their
 * defaults. handleFirebasePropertyNotif sets each property from the message and records its value,
 * default, expiry in days and the time it was set in a history object kept under one local-storage
 * key. resetExpiredProperties, which init runs, walks that history, restores the default of each
 * expired property and removes it from the history. init also stores the activity that the message
 * handler later passes to Analytics.init.
 */
package in.mellavo;

import android.app.Activity;
import android.os.CountDownTimer;

import com.google.firebase.i;
import com.google.firebase.messaging.RemoteMessage;

import in.mellavo.common.Analytics;

import java.util.Iterator;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;

public class FirebaseRuntime {
    private static Activity activity;


    public static void init(Activity act) {
        activity = act;
        i.p(activity);
        resetExpiredProperties();
        // Remote config is fetched once, 3 seconds after init; tick interval and total are both
        // 3000 ms, so onTick has nothing to do.
        new CountDownTimer(3000, 3000) {
            public void onTick(long millisUntilFinished) {
                // not using
            }
            public void onFinish() {
                Analytics.fetchAndActivateRemoteConfig();
            }
        }.start();
    }

    public static void handleFirebasePropertyNotif(RemoteMessage remoteMessage) {
        // The payload is a JSON object whose values are JSON objects themselves; only entries with
        // a value field are applied.
        if (remoteMessage.getData().containsKey("ps_user_properties")) {
            try {
                Analytics.init(activity);
                String psUserProperties = (String) remoteMessage.getData().get("ps_user_properties");
                JSONObject jObject = new JSONObject(psUserProperties);
                Iterator<String> iterator = jObject.keys();
                while (iterator.hasNext()) {
                    // Each key has its own try, so one bad entry is logged and the others still
                    // apply.
                    try {
                        String key = iterator.next();
                        Object oEach = jObject.get(key);
                        JSONObject jEach = new JSONObject(oEach.toString());
                        if (jEach.has("value")) {
                            String logString = "setting property key=" + key + " value=" + jEach.get("value").toString();
                            Analytics.setUserProperty(key, jEach.get("value").toString());
                            // The property is set before the history is written, so an entry
                            // lacking default or expiry still takes effect but is not recorded for
                            // expiry.
                            handleFirebasePropertyHistory(key, jEach);
                        }
                    } catch (Exception e) {
                        String logString = "handleFirebasePropertyNotif 1 EXCEPTION=" + e.toString();
                        Analytics.logException(e);
                    }
                }
            } catch (Exception e) {
                String logString = "handleFirebasePropertyNotif 2 EXCEPTION=" + e.toString();
                Analytics.logException(e);
            }
        }
    }

    public static void handleFirebasePropertyHistory(String k, JSONObject v) {
        try {
            String filename = "wotr_firebase_properties.json";
            String historyState = Cocos2dxLocalStorage.getItem(filename);
            JSONObject jObject;
            // Missing history starts a fresh object; a new entry for a key replaces the earlier
            // one and restarts its timer.
            if (historyState != null) {
                jObject = new JSONObject(historyState);
            } else {
                jObject = new JSONObject();
            }
            JSONObject jEntry = new JSONObject();
            String propertyValue = v.get("value").toString();
            String propertyDefault = v.get("default").toString();
            // expiry has to be an integer number of days; any other value throws and nothing is
            // saved.
            int expiry = Integer.valueOf(v.get("expiry").toString()).intValue();
            jEntry.put("value", propertyValue);
            jEntry.put("default", propertyDefault);
            jEntry.put("expiry", expiry);
            jEntry.put("ts", Util.getCurrentTimestamp());

            jObject.put(k, jEntry);
            Cocos2dxLocalStorage.setItem(filename, jObject.toString());
            String logString = "saving file state=" + Cocos2dxLocalStorage.getItem(filename);

        } catch (Exception e) {
            String logString = "handleFirebasePropertyHistory EXCEPTION=" + e.toString();
            Analytics.logException(e);
        }
    }

    /**
     * Expiry is in days and any value below 0 never expires. An entry expires once ts +
     * expiry*86400 seconds is before now, e.g. ts 1000 with expiry 2 expires after time 173800.
     */
    public static void resetExpiredProperties() {
        try {
            String filename = "wotr_firebase_properties.json";
            String historyState = Cocos2dxLocalStorage.getItem(filename);
            if (historyState == null) {
                return;
            }
            JSONObject jObject = new JSONObject(historyState);

            Iterator<String> iterator = jObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object oEach = jObject.get(key);
                JSONObject jEach = new JSONObject(oEach.toString());
                if (jEach.has("expiry")) {
                    int expiry = jEach.getInt("expiry");
                    // The whole walk shares one try: an entry missing ts or default aborts it,
                    // nothing is written back, and properties already reset stay at their defaults
                    // while still listed in the file.
                    long ts = jEach.getLong("ts");
                    if (expiry > -1) {
                        if (ts + expiry*24*3600 < Util.getCurrentTimestamp()) {
                            Analytics.setUserProperty(key, jEach.get("default").toString());
                            // Removing the entry through the key iterator keeps it from being
                            // reset again; the trimmed object is saved below.
                            iterator.remove();
                        }
                    }
                }
            }
            Cocos2dxLocalStorage.setItem(filename, jObject.toString());
            String logString = "expiry file state=" + Cocos2dxLocalStorage.getItem(filename);

        } catch (Exception e) {
            String logString = "resetExpiredProperties EXCEPTION=" + e.toString();
            Analytics.logException(e);
        }
    }
}
