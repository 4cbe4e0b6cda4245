/*
 * Builds small JSON messages carrying route contacts and an action, and sends them to the Flutter
 * module through FlutterBridge. handleDartCall takes data from the Dart side and passes it on to
 * the JavaScript callback psContactsObj.updateFriendsMap.
 */
package in.mellavo.common;

import in.mellavo.Util;
import in.mellavo.common.flutter.FlutterBridge;

import io.flutter.plugin.common.j;

import org.json.JSONObject;

public class PSContacts {
    public static final String CONTACTS = "contacts";
    public static final String CONTACTS_SYNC_ACTION = "s";
    public static final String CONTACT_SET_USER_CONFIG_ACTION = "setUserConfig";

    /**
     * Sends only the route and the sync action s, with no payload of its own.
     */
    public static void syncPsFriends() {
        JSONObject json = new JSONObject();
        // put only throws for a null key or a non-finite number. With these literal keys the empty
        // catch is not reached, and the message always carries both fields.
        try {
            json.put("route", CONTACTS);
            json.put("action", CONTACTS_SYNC_ACTION);
        } catch (Exception e) {
        }

        FlutterBridge.sendDataToFlutterModule(json.toString(), false, true);
    }

    // called from the Dart side with the friends data
    public static boolean handleDartCall(j call) {
        new JSONObject();
        Object data = call.b;
        // The value is passed as text through toString; a null value would throw
        // NullPointerException before the callback is made.
        Util.sendJSCallBack("psContactsObj.updateFriendsMap", data.toString());
        // Always returns true, whatever the data held.
        return true;
    }

    public static void setUserConfig(String params) {
        JSONObject json = new JSONObject();
        try {
            json.put("route", CONTACTS);
            json.put("action", CONTACT_SET_USER_CONFIG_ACTION);
            // params goes in as a string value, so any JSON text in it stays an escaped string,
            // not a nested object. A null params removes userInfo from the message, since put with
            // null drops the key.
            json.put("userInfo", params);
        } catch (Exception e) {
        }

        FlutterBridge.sendDataToFlutterModule(json.toString(), false, true);
    }
}
