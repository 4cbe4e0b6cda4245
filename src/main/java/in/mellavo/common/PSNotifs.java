/*
 * Records whether the activity was started or resumed by a push-notification intent and lets
 * callers consume that flag once. init stores the activity, logs an identifier, then checks the
 * launching intent.
 */
package in.mellavo.common;

import android.app.Activity;
import android.content.Intent;

import in.mellavo.Util;

/**
 * Mellavo notification module. 
 */
public class PSNotifs {

    private static Activity activity;
    private static boolean hasTriggerFromPushNotif = false;

    public static void init(Activity activity) {

        PSNotifs.setActivity(activity);
        PSNotifs.getFirebaseInstanceId();
        PSNotifs.onNewIntent(activity.getIntent());
    }

    public static void setActivity(Activity activity) {
        PSNotifs.activity = activity;
    }

    /**
     * Only logs a line built from Util.getParseId(); nothing is requested here.
     */
    private static void getFirebaseInstanceId() {
        final String TAG = "Firebase : ";
        String logmsg = TAG + "Firebase token received as: psNotif" + Util.getParseId();
        Util.logD("PSNotifs",logmsg);
    }

    public static String getPushNotifType() {
        return Util.getPushNotifType();
    }

    /**
     * Read-and-clear: the first call after a matching intent returns true, and later calls return
     * false until onNewIntent sees another.
     */
    public static boolean checkIfTriggerFromPushNotif() {
        if(hasTriggerFromPushNotif) {
            hasTriggerFromPushNotif = false;
            return true;
        }
        return false;
    }

    public static void onNewIntent(final Intent intent) {
        if (intent != null && "push_notif".equals(intent.getStringExtra("key_push_notif"))) {
            hasTriggerFromPushNotif = true;
        }
    }

}
