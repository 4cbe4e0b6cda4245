/*
 * Collects analytics events and delivers them along three paths. trackCounter and trackLatency
 * clean up the fields, drop exact repeats within one timestamp, and hand a colon-joined message to
 * the script layer, delayed by 20 seconds while platform init is incomplete. trackCounterImmediate
 * instead posts a single event straight to the tracking server. A singleton, created by get after
 * setContext, loads a saved queue from local storage, sends the whole queue in one
 * syncPendingTracking request, and removes and saves the sent entries only on a success response.
 * trackCounterCpp drops a fixed list of engine log prefixes and reports the remaining labels as
 * events and error events.
 */
package in.mellavo.common;

import android.content.Context;
import android.content.pm.PackageInfo;

import in.mellavo.GameSpecific;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Track {
    public static final String TRACKID = "trackId";
    public static final String DATA = "data";
    /**
     * Becomes 1 after the first unfiltered "Uniform not found: depth" label. Later labels with
     * that prefix then match the filter in trackCounterCpp, so that warning is reported once per
     * process.
     */
    public static int uniformError = 0;
    /**
     * Keys join the message with the current timestamp, so identical events within one timestamp
     * value are delivered once. trackCounter, trackLatency and trackCounterImmediate all share
     * this map.
     */
    private static HashMap<String, Boolean> trackingMap = new HashMap<>();
    public static Controller trackController;
    public static Track track;
    /**
     * Filled by loadJsTracking from the saved script tracking file. Both fields keep their earlier
     * values if the file or a key is missing.
     */
    static String lastNJSTracking = "";
    static int lastNJSTrackingCount = 0;
    public static Context context;
    /**
     * Each element has the form {"trackId": index, "data": event}. Only the "data" part is ever
     * sent or saved, so the ids are rebuilt on every load. Because the list is copy-on-write, save
     * and the sync loop iterate over a snapshot while the success handler removes entries.
     */
    private static CopyOnWriteArrayList<JSONObject> trackingData;
    /**
     * Advances modulo 10000, so its values stay in 0..9999.
     */
    private static int trackingIndex;
    private static User user;
    private static boolean attemptImmediateSync;

    private long lastSync = 0;
    private int versionCode = 0;
    private int origin = 0;

    private Track() {
        try {
            user = User.get();
        } catch (Exception ex) {
        }
    }

    /**
     * Uses the immediate path, so the event is posted straight to the server. The timestamp goes
     * in the source field and the OS version in the data field.
     */
    public static void gameLoadTracking() {
        if (User.isFirstLaunch) {
            Track.trackCounterImmediate("first_launch", "screen_loaded",
                    "", "", "" + PSUtil.getCurrentTimestamp(), PSUtil.getOsVersion(), "", "", "");
        }
    }

    public static boolean attemptSync() {
        return attemptImmediateSync;
    }

    /**
     * A missing file, bad JSON or a wrong type is swallowed, and the fields keep their previous
     * values.
     */
    public static void loadJsTracking() {
        try {
            String str = GameSpecific.loadFromLocalStorage("trcr_track.json");
            JSONObject obj = new JSONObject(str);
            if (obj.has("lastNTracking")) {
                lastNJSTracking = obj.getString("lastNTracking");
            }
            if (obj.has("lastNTrackingCount")) {
                lastNJSTrackingCount = obj.getInt("lastNTrackingCount");
            }
        } catch (Exception ex) {
        }
    }


    /**
     * Reloads from storage on every call, so the result reflects the latest saved file.
     */
    public static String getLastNJsTracking() {
        loadJsTracking();
        return lastNJSTracking;
    }

    /**
     * Wraps around at 10000: a current value of 9999 gives 0 next.
     */
    private static int getNextTrackingIndex() {
        trackingIndex = (trackingIndex + 1) % 10000;
        return trackingIndex;
    }

    private static void setAttemptSync(boolean value) {
        attemptImmediateSync = value;
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }

    /**
     * setContext must be called first, or this throws. The first call builds the singleton and
     * loads the saved queue; later calls return the same instance.
     */
    public static Track get() throws Exception {
        if (context == null) {
            throw new Exception("Tracking context needs to be set before getting tracking object.");
        }
        if (track == null) {
            track = new Track();
            track.load();
        }
        return track;
    }

    /**
     * Colons separate the fields in the joined messages, so any colon becomes a dash and newlines
     * are dropped. For example, "a:b\nc" becomes "a-bc".
     */
    private static String sanitizeTrackingFields(String val) {
        String sanitized = val.replace(":", "-").replace("\n", "");
        return sanitized;
    }

    public static void respHandler(String controller, JSONObject resp, boolean success) {
        if (controller.equals("sync")) {

        } else {
            String msg = "Unknown action received from server." +
                    "Action:" + controller + ";" +
                    "Data:" + resp;

        }
    }

    /**
     * Wraps each saved event with a new tracking id. The saved trackingIndex is restored after the
     * loop, so it replaces the counter value advanced while wrapping. A missing "origin" gets a
     * random origin in 1..100000. A missing file or bad JSON starts an empty queue with a new
     * random origin, and lastSync stays 0.
     */
    private void load() {
        try {
            String str = GameSpecific.loadFromLocalStorage("trcr_native_track.json");
            JSONObject obj = new JSONObject(str);
            JSONArray jsonArray = obj.getJSONArray("data");
            trackingData = new CopyOnWriteArrayList<JSONObject>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject entry = new JSONObject()
                        .put(TRACKID, getNextTrackingIndex() + "")
                        .put(DATA, jsonArray.getJSONObject(i));
                trackingData.add(entry);
            }

            lastSync = obj.getLong("lastSync");
            if (obj.has("origin")) {
                origin = obj.getInt("origin");
            } else {
                origin = PSUtil.getRandomIntInRange(1, 100000);
                String msg = "Creating new origin:" + origin;
            }
            if (obj.has("trackingIndex")) {
                trackingIndex = obj.getInt("trackingIndex");
            }
            // Caches the package version code, which is later sent as "vc" with each sync.
            versionCode = getVersionCode();
        } catch (Exception ex) {
            trackingData = new CopyOnWriteArrayList<JSONObject>();
            origin = PSUtil.getRandomIntInRange(1, 100000);
            String msg = "Creating new origin:" + origin;

        }
    }

    public void syncTracking() {
        syncPendingTracking(false, false);
    }

    /**
     * Sends the stored queue to the tracking server in one request. The sent entries leave the
     * queue, and the sync time is saved, only when the server answers.
     */
    public void syncPendingTracking(boolean priority, boolean home) {
        // Returns at once when load has not run or the queue holds nothing.
        if (trackingData == null || trackingData.isEmpty()) {
            return;
        }
        try {
            // Takes a snapshot so that entries added while the request is in flight stay queued,
            // because only the snapshot is removed on success.
            final List<JSONObject> sent = new ArrayList<>(trackingData);
            JSONArray entries = new JSONArray();
            // Only the event payloads are sent; the local trackingId wrappers stay on the device.
            for (JSONObject entry : sent) {
                entries.put(entry.getJSONObject(DATA));
            }
            JSONObject data1 = new JSONObject();
            data1.put("or", origin + "");
            data1.put("vc", getVersionCode() + "");
            data1.put("data", entries);
            JSONObject reqObj = new JSONObject();
            reqObj.put("c", "track");
            reqObj.put("a", "sync");
            reqObj.put("d", data1);
            HashMap<String, String> params = new HashMap<>();
            params.put("data", reqObj.toString());

            // Uses a new controller for each sync. Its success handler removes the sent snapshot,
            // stamps lastSync and writes the queue to storage. The shown handler acts only on
            // success, so after a failed request the same entries are sent again on the next sync.
            trackController = new Controller("https://tracker.example/tracking/rest");
            trackController.setServerRespHandlerObject(new Controller.ServerResponseHandler() {
                @Override
                void onSuccess(String resp) {
                    trackingData.removeAll(sent);
                    lastSync = PSUtil.getCurrentTimestamp();
                    save();
                }
            });
            // The shared controller context is set to this class's context just before the request
            // goes out.
            Controller.setContext(context);
            trackController.sendHttpRequest("track", "sync", params);
        } catch (Exception ex) {
            Analytics.logException(ex);
        }
    }

    /**
     * Labels that start with any of the listed prefixes are dropped. Of those, only "Response
     * failed, error buffer" sends a callback telling the script layer to stop syncing. Any other
     * label is cut after its first "assets/", so "/x/assets/src/main.js:10" becomes
     * "src/main.js:10". It is then tracked and sent as an error event whose name depends on the
     * version code.
     */
    public static void trackCounterCpp(String category, String action, String
            label, String destination, String source, String data, String location, String uid, String type) {
        if (label.startsWith("cocos2d: fullPathForFilename:")
                || label.startsWith("DEBUG::") || label.startsWith("TRACE::")
                || label.startsWith("INFO::") || label.startsWith("WARNING::")
                || label.startsWith("ERROR::") || label.startsWith("\n")
                || label.startsWith("Inner ") || label.startsWith("Evaluating ")
                || label.startsWith("offest ") || label.startsWith("ScriptingCore:: evaluateScript fail:")
                || label.startsWith("In the constructor of") || label.startsWith("Number of")
                || label.startsWith("cocos2d: SpriteBatchNode:")
                || label.startsWith("jsbindings: finalizing JS") || label.startsWith("debug info:")
                || label.startsWith("basic_object_finalize") || label.startsWith("[WebSocket::init]")
                || label.startsWith("In the") || label.startsWith("create rendererRecreatedListener for GLProgramState")
                || (label.startsWith("cocos2d: warning: Uniform not found: depth") && uniformError == 1)
                || label.startsWith("cocos2d: ERROR: Failed to link program")
                ||
                (label.startsWith("cocos2d: QuadCommand: resizing index"))
                ||
                (label.startsWith("Cocos2d-JS v3."))
                ||
                (label.startsWith("JS: <no filename=\"filename\">"))
                ||
                (label.startsWith("reload all texture"))
                ||
                (label.startsWith("Dirty Uniform and Attributes of GLProgramState"))
                ||
                (label.startsWith("Response failed, error buffer"))
                ||
                (label.startsWith("if the index doesn"))
                ||
                (label.startsWith("touchesBegan") || label.startsWith("touchesEnded") || label.startsWith("OpenGL") || label.startsWith("debug server") || label.startsWith("cocos_audioengine_focus_change") || label.startsWith("cocos2d: SpriteFrameCache:") || label.startsWith("touchesMoved") || label.startsWith("cocos2d: unsupported image format!"))
                ) {
            if(label.startsWith("Response failed, error buffer")) {
                GameSpecific.sendCallBack("utilObj.stopSyncs", "");
            }
        } else {
            // Records the first depth-uniform warning so that later ones match the filter above.
            if (label.startsWith("cocos2d: warning: Uniform not found: depth")) {
                uniformError = 1;
            }

            int idx = label.indexOf("assets/");
            if (idx != -1) {
                label = label.substring(idx + 7);
            }
            Track.trackCounter(category, action, label, destination, source, data, location, uid, type);
            // Even version codes report the event as "jsError" and odd ones as "jsErrorStaging",
            // each prefixed with the build version.
            if (PSUtil.getVersionCode() % 2 == 0) {
                Analytics.syncFirebaseEvent("jsError", PSUtil.getBuildVersion() + " " + label);
            } else {
                Analytics.syncFirebaseEvent("jsErrorStaging", PSUtil.getBuildVersion() + " " + label);
            }
            try {
                // Shows an alert only when the game setting returns 1. A failure to read that
                // setting or to show the alert is ignored.
                if (GameSpecific.shouldShowJSErrorAlert() == 1) {
                    PSUtil.showAlert("JS Error", label);
                }
            } catch (Exception ex) {

            }

        }
    }


    /**
     * Before platform init completes, the event goes straight to the server. After that, it goes
     * through the script layer.
     */
    public static void trackCounterNative(String category, String action, String
            label, String destination, String source, String data, String location, String uid, String type) {
        String msg = "this is force update tracking " + category + " " + action + " " + label + " " + destination + " " + source + " " + data + " " + location + " " + uid + " " + type;
        if (GameSpecific.platformInitCompleted()) {
            Track.trackCounter(category, action, label, destination, source, data, location, uid, type);
        } else {
            Track.trackCounterImmediate(category, action, label, destination, source, data, location, uid, type);

        }
    }

    /**
     * A null or empty category drops the event. Null fields become empty strings, except uid,
     * which defaults to "0". Every field except category is then sanitized. For example, category
     * "shop", action "buy" and all other fields null give "shop:buy::::::0:".
     */
    public static void trackCounter(String category, String action, String
            label, String destination, String source, String data, String location, String uid, String type) {

        if (category != null && !category.isEmpty()) {
            try {

                if (label == null) {
                    label = "";
                }
                if (destination == null) {
                    destination = "";
                }

                if (source == null) {
                    source = "";
                }
                if (data == null) {
                    data = "";
                }
                if (location == null) {
                    location = "";
                }
                if (uid == null) {
                    uid = "0";
                }
                if (type == null) {
                    type = "";
                }

                if (action == null) {
                    action = "";
                }

                action = sanitizeTrackingFields(action);
                label = sanitizeTrackingFields(label);
                destination = sanitizeTrackingFields(destination);
                source = sanitizeTrackingFields(source);
                data = sanitizeTrackingFields(data);
                location = sanitizeTrackingFields(location);
                uid = sanitizeTrackingFields(uid);
                type = sanitizeTrackingFields(type);
                String msg = category + ":" + action + ":" + label + ":" + destination + ":" + source + ":" + data + ":" + location + ":" + uid + ":" + type;
                String msgSuffix = msg + ":" + PSUtil.getCurrentTimestamp();
                // The dedup key includes the timestamp, so the same message at a different
                // timestamp goes through.
                if (Track.trackingMap.get(msgSuffix) != null) {
                    String omsg = "Not Sending back:" + msg;
                    return;
                }
                Track.trackingMap.put(msgSuffix, true);
                String omsg = "Sending back:" + msg;
                if (!GameSpecific.platformInitCompleted()) {
                    // While init is incomplete, a one-shot timer delivers the message after 20000
                    // ms and then cancels itself so that its thread ends.
                    final Timer t = new Timer();
                    final String innerMsg = msg;
                    t.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            t.cancel();
                            GameSpecific.sendCallBack("trackObj.processNativeTracking", innerMsg);
                        }
                    }, 20000);
                } else {
                    GameSpecific.sendCallBack("trackObj.processNativeTracking", msg);
                }
            } catch (Exception ex) {
                Analytics.logException(ex);
            }
        }
    }

    /**
     * Unlike trackCounter, this joins the fields exactly as given. It drops the event when the
     * user's reference id is empty, except for "first_launch", which uses a placeholder id. The
     * "tr" string puts the reference id first, places the version code and timestamp before type
     * and uid, and ends with "^".
     */
    public static void trackCounterImmediate(String category, String action,
                                             String label,
                                             String destination,
                                             String source,
                                             String data,
                                             String location,
                                             String uid,
                                             String type) {
        try {
            String msg = category + ":" + action + ":" +
                    label + ":" + destination + ":" +
                    source + ":" + data + ":" + location + ":" + uid + ":" + type;

            // The timestamp is read once so that the dedup key and the "tr" string carry the same
            // value.
            long ts = PSUtil.getCurrentTimestamp();
            String msgSuffix = msg + ":" + ts;
            if (Track.trackingMap.get(msgSuffix) != null) {
                String omsg = "Not Sending back:" + msg;
                return;
            }
            Track.trackingMap.put(msgSuffix, true);

            HashMap<String, String> params = new HashMap<>();
            JSONObject reqObj = new JSONObject();
            reqObj.put("c", "track");
            reqObj.put("a", "sync");

            JSONObject data1 = new JSONObject();
            String unid = "";
            String gpsid = "";
            try {
                user = User.get();
                unid = user.getTrackingRefId() + "";
                gpsid = user.getPsId() + "";
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (category.equals("first_launch") && unid.isEmpty()) {
                unid = "dummy_refid";
            } else if (unid.isEmpty()) {
                return;
            }
            // The version code goes inside "tr" rather than as a separate field.
            String vcode = PSUtil.getVersionCode() + "";
            data1.put("tid", "1");
            data1.put("gid", "11");
            data1.put("cli", "0");
            data1.put("or", "1");
            data1.put("rid", unid);
            data1.put("gps", gpsid);

            String tkRequest = unid + ":" + category + ":" + action + ":" +
                    label + ":" + destination + ":" +
                    source + ":" + data + ":" + location + ":"
                    + vcode + ":" + ts + ":" + type + ":" + uid + ":^";
            data1.put("tr", tkRequest);
            reqObj.put("d", data1);

            params.put("data", reqObj.toString());

            trackController = new Controller("https://tracker.example/tracking/rest");
            Controller.setContext(context);
            trackController.sendHttpRequest("track", "sync", params);
        } catch (Exception ex) {
            Analytics.logException(ex);
        }
    }


    /**
     * Applies the same cleanup, dedup and 20-second delay as trackCounter but delivers to the
     * latency handler. It shares trackingMap with trackCounter, so the same fields sent through
     * both at one timestamp get through only once.
     */
    public static void trackLatency(String category, String action,
                                    String label,
                                    String destination,
                                    String source,
                                    String data,
                                    String location,
                                    String uid,
                                    String type) {
        if (category != null && !category.isEmpty()) {
            try {

                if (label == null) {
                    label = "";
                }
                if (destination == null) {
                    destination = "";
                }

                if (source == null) {
                    source = "";
                }
                if (data == null) {
                    data = "";
                }
                if (location == null) {
                    location = "";
                }
                if (uid == null) {
                    uid = "0";
                }
                if (type == null) {
                    type = "";
                }

                if (action == null) {
                    action = "";
                }

                action = sanitizeTrackingFields(action);
                label = sanitizeTrackingFields(label);
                destination = sanitizeTrackingFields(destination);
                source = sanitizeTrackingFields(source);
                data = sanitizeTrackingFields(data);
                location = sanitizeTrackingFields(location);
                uid = sanitizeTrackingFields(uid);
                type = sanitizeTrackingFields(type);
                String msg = category + ":" + action + ":" + label + ":" + destination + ":" + source + ":" + data + ":" + location + ":" + uid + ":" + type;
                String msgSuffix = msg + ":" + PSUtil.getCurrentTimestamp();
                if (Track.trackingMap.get(msgSuffix) != null) {
                    String omsg = "Not Sending back:" + msg;
                    return;
                }
                Track.trackingMap.put(msgSuffix, true);
                String omsg = "Sending back:" + msg;
                if (!GameSpecific.platformInitCompleted()) {
                    final Timer t = new Timer();
                    final String innerMsg = msg;
                    t.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            t.cancel();
                            GameSpecific.sendCallBack("trackObj.processNativeLatencyTracking", innerMsg);
                        }
                    }, 20000);
                } else {
                    GameSpecific.sendCallBack("trackObj.processNativeLatencyTracking", msg);
                }
            } catch (Exception ex) {
                Analytics.logException(ex);
            }
        }
    }

    public CopyOnWriteArrayList<JSONObject> getTrackingData() {
        return trackingData;
    }

    public int getNumEntries() {
        return trackingData.size();
    }

    /**
     * Caches the first successful lookup. A value of zero means either not yet read or a failed
     * lookup, so a failure is retried on the next call.
     */
    public int getVersionCode() {
        try {
            if (versionCode == 0) {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionCode = pInfo.versionCode;
                return versionCode;
            } else
                return versionCode;
        } catch (Exception ex) {
            versionCode = 0;
        }
        return versionCode;
    }

    public long getLastSync() {
        return lastSync;
    }

    /**
     * Writes only the event payloads plus lastSync, origin and trackingIndex, iterating over a
     * copy-on-write snapshot. Any error is logged and the method returns false.
     */
    public boolean save() {
        try {
            JSONObject data = new JSONObject();
            Iterator<JSONObject> itr = trackingData.iterator();
            JSONArray jsonArray = new JSONArray();
            while (itr.hasNext()) {
                JSONObject obj = itr.next();
                jsonArray.put(obj.getJSONObject(DATA));
            }
            data.put("data", jsonArray);
            data.put("lastSync", lastSync);
            data.put("origin", origin);
            data.put("trackingIndex", trackingIndex);
            GameSpecific.saveToLocalStorage("trcr_native_track.json", data.toString());
            return true;
        } catch (Exception ex) {
            Analytics.logException(ex);
        }
        return false;
    }
}
