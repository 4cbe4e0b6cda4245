/*
 * Keeps one cached user profile read from the locally stored JSON "trcr_user.json", exposes its
 * fields to the rest of the app, and forwards the user's privacy, country, age and name/email
 * choices as callbacks. setContext must be called before get(). get() creates the single instance
 * on its first call and reloads it from storage on every call. getBaseMap reads the static
 * instance directly, so get() has to have run before it. Several id getters call load() again when
 * their field is empty.
 */
package in.mellavo.common;

import android.content.Context;

import in.mellavo.GameSpecific;
import in.mellavo.common.flutter.FlutterBridge;

import java.util.HashMap;

import org.json.JSONObject;

public class User {

    /**
     * Only checked for null; get() refuses to hand out the user until setContext has stored a
     * context here.
     */
    private static Context context = null;
    /**
     * Single shared instance, created lazily by get() and read directly by getBaseMap and
     * getPurchaseToken.
     */
    private static User user = null;
    private String refId = "";
    private String syncId = "";
    private String trackingRefId = "";
    private String gpsid = "";
    private String xpromoId = "";
    private String name = "";
    private String email = "";
    private String gender = "";
    private String fbid = "";
    private String isPayer = "0";
    private String curDevice = "";
    private String deviceId = "";
    private String deviceHash = "";
    private String infoHash = "";
    private String gameUserInfoHash = "";
    private String xpromoHash = "";
    private String created = "";
    private String chosenName = "";
    private String chosenEmail = "";
    /**
     * Set to true when storage holds no user JSON; nothing in this class ever sets it back to
     * false.
     */
    public static boolean isFirstLaunch = false;

    private User() {
    }

    /**
     * Throws until setContext has run. Every call re-reads storage, and load swallows its errors,
     * so after a failed parse the fields assigned before the failure keep their new values and the
     * rest keep their old ones.
     */
    public static User get() throws Exception {
        if (context == null) {
            throw new Exception("User context must be initialized before asking for user object.");
        }
        if (user == null) {
            user = new User();
        }
        user.load();
        return user;
    }

    /**
     * The "refId" entry comes from getPsId (the refId field), while syncId, xpromoId and
     * trackingRefId come from getters that may reload from storage; the two extra hashes travel
     * under the short keys "gi" and "xh".
     */
    public static HashMap<String, String> getBaseMap() {
        String fbAccessToken = FacebookWrapper.getAccessToken();
        HashMap<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("refId", user.getPsId());
        dataMap.put("syncId", user.getSyncId());
        dataMap.put("xpromoId", user.getXpromoId());
        dataMap.put("trackingRefId", user.getTrackingRefId());
        dataMap.put("name", user.getName());
        dataMap.put("email", user.getEmail());
        dataMap.put("gender", user.getGender());
        dataMap.put("fbid", user.getFbid());
        dataMap.put("fbAccessToken", fbAccessToken);
        dataMap.put("curDevice", user.getCurDevice());
        dataMap.put("deviceId", user.getDeviceId());
        dataMap.put("infoHash", user.getInfoHash());
        dataMap.put("deviceHash", user.getDeviceHash());
        dataMap.put("gi", user.getGameUserInfoHash());
        dataMap.put("xh", user.getXpromoHash());
        dataMap.put("createdAt", user.getCreated());
        return dataMap;
    }

    /**
     * Builds "<id>_<itemId>_<timestamp>", where the id is getRefId(), which returns syncId. For
     * example, syncId "abc" and item 7 give "abc_7_" followed by the timestamp, and with no
     * instance yet the id is "unknown".
     */
    public static String getPurchaseToken(int itemId) {
        String refId = "unknown";
        if (user != null) {
            refId = user.getRefId();
        }
        return refId + "_" + itemId + "_" + PSUtil.getCurrentTimestamp();
    }

    public static boolean isContextSet() {
        return (context != null);
    }

    // Load the user object from local storage
    private boolean load() {
        try {
            String userJson = GameSpecific.loadFromLocalStorage("trcr_user.json");
            if(userJson == null) {
                // Missing stored data marks a first launch before parsing is attempted.
                isFirstLaunch = true;
            }

            JSONObject node = new JSONObject(userJson);
            // getString throws when a key is absent, so refId, name, email, gender, fbid,
            // curDevice, deviceHash, infoHash and created are required; if any is missing, load
            // returns false and the fields after it stay unchanged.
            this.refId = node.getString("refId");
            this.name = node.getString("name");
            this.email = node.getString("email");
            this.gender = node.getString("gender");
            this.fbid = node.getString("fbid");
            this.curDevice = node.getString("curDevice");
            if (node.has("deviceId")) {
                this.deviceId = node.getString("deviceId");
            }
            this.deviceHash = node.getString("deviceHash");
            this.infoHash = node.getString("infoHash");
            this.created = node.getString("created");
            if (node.has("gi")) {
                this.gameUserInfoHash = node.getString("gi");
            }
            if (node.has("xh")) {
                this.xpromoHash = node.getString("xh");
            }

            // Fallback chain: trackingRefId, syncId and xpromoId default to refId, and gpsid
            // defaults to trackingRefId. So a file holding only refId "r1" among these keys yields
            // "r1" for all four.
            if (node.has("trackingRefId"))
                this.trackingRefId = node.getString("trackingRefId");
            else
                this.trackingRefId = this.refId;

            if (node.has("chosenName")) {
                this.chosenName = node.getString("chosenName");
            }
            if (node.has("chosenEmail")) {
                this.chosenEmail = node.getString("chosenEmail");
            }
            // Without the key, isPayer keeps its current value, which starts as "0".
            if (node.has("isPayer"))
                this.isPayer = node.getString("isPayer");
            if(node.has("syncId")) {
                this.syncId = node.getString("syncId");
            } else {
                this.syncId = this.refId;
            }
            if(node.has("xpromoId")) {
                this.xpromoId = node.getString("xpromoId");
            } else {
                this.xpromoId = this.refId;
            }
            if (node.has("gpsid")) {
                this.gpsid = node.getString("gpsid");
            } else {
                this.gpsid = this.trackingRefId;
            }

            // Reached only after every required key parsed, so analytics never receives ids from a
            // partial load.
            Analytics.setUserId(this.trackingRefId, this.refId);
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    public static void setContext(final Context context) {
        User.context = context;
    }


    /**
     * Accept user's privacy policy
     */
    public void acceptPrivacyPolicy() {
        JSONObject payload = new JSONObject();
        GameSpecific.sendCallBack("userObj.acceptPrivacyPolicy", payload.toString());
    }

    /**
     * Asks the Flutter module to open the privacy route. "g" and "c" are fixed values, and if a
     * put throws, the object built so far is still sent.
     */
    public static void showPrivacy(String theme,  String r, String tr, String cc, String su, String law) {
        JSONObject ob = new JSONObject();
        try {
            ob.put("route", "privacy");
            ob.put("theme", theme);
            ob.put("r", r);
            ob.put("tr", tr);
            ob.put("g", "11");
            ob.put("c", "0");
            ob.put("cc", cc);
            ob.put("su", su);
            ob.put("law", law);
        } catch (Exception e) {
        }

        FlutterBridge.sendDataToFlutterModule(ob.toString(), true, true);
    }

    // Update chosen country
    public void updateChosenCountry(String countryCode) {
        // The callback is sent even if adding the country fails, in which case the payload is an
        // empty object.
        JSONObject payload = new JSONObject();
        try {
            payload.put("cc", countryCode);
        } catch (Exception e) {

        }
        GameSpecific.sendCallBack("userObj.updateChosenCountry", payload.toString());
    }

    // Update age range
    public void updateAgeRange(String ageMin, String ageMax) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("cmin", ageMin);
            payload.put("cmax", ageMax);
        } catch (Exception e) {

        }
        GameSpecific.sendCallBack("userObj.updateAgeRange", payload.toString());
    }

    /**
     * Only the chosen name and email are stored locally before the callback; the name and email
     * fields loaded from storage are left as they were.
     */
    public void updateNameEmail(String name, String email) {
        this.chosenName = name;
        this.chosenEmail = email;
        JSONObject payload = new JSONObject();
        try {
            payload.put("cn", this.chosenName);
            payload.put("ce", this.chosenEmail);
        } catch (Exception e) {

        }
        GameSpecific.sendCallBack("userObj.updateNameEmail", payload.toString());
    }

    /**
     * Returns the refId field, reloading from storage first when it is empty.
     */
    public String getPsId() {
        if (this.refId == null || this.refId == "") {
            load();
        }
        return this.refId;
    }

    public String getFbid() {
        return fbid;
    }

    public String getCurDevice() {
        return curDevice;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceHash() {
        return deviceHash;
    }

    public String getInfoHash() {
        return infoHash;
    }

    public String getCreated() {
        return created;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public String getChosenName() {
        return this.chosenName;
    }

    public String getChosenEmail() {
        return this.chosenEmail;
    }

    public String getXpromoHash() {
        return xpromoHash;
    }

    public String getGameUserInfoHash() {
        return gameUserInfoHash;
    }

    public String getIsPayer() {
        return isPayer;
    }

    /**
     * Returns syncId, not the refId field, so it gives the same value as getSyncId; the two differ
     * from refId only when the stored JSON has its own "syncId".
     */
    public String getRefId() {
        if(this.syncId == null || this.syncId == "") {
            load();
        }
        return this.syncId;
    }

    /**
     * Reloads when empty; after a successful load this is the stored trackingRefId or, failing
     * that, refId.
     */
    public String getTrackingRefId() {
        if (this.trackingRefId == null || this.trackingRefId == "")
            load();
        return this.trackingRefId;
    }

    public String getSyncId() {
        if(this.syncId == null || this.syncId == "") {
            load();
        }
        return this.syncId;
    }

    /**
     * Reloads when empty; the loaded value is the stored xpromoId or, failing that, refId.
     */
    public String getXpromoId() {
        if(this.xpromoId == null || this.xpromoId == "") {
            load();
        }
        return this.xpromoId;
    }
}
