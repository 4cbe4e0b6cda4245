/*
 * Keeps per-player usage counters in a JSON object stored in Cocos2dx local storage, split into
 * day slots of a seven-slot ring. incMLData loads the object once. When the stored date is missing
 * or a day has passed, it calls updateIndexes. That method first uploads the current data through
 * syncMLData, then zeroes the slot for each elapsed day, carrying balance arrays forward, and
 * stamps today's date. The named counter at the current slot is then incremented and the object
 * saved. getMLData flattens the object into a caret-separated string, with each array ordered from
 * oldest to newest slot.
 */
package in.mellavo.tripcross;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONArray;
import org.json.JSONObject;

public class MachineLearningData {
    /**
     * Whole persisted record: scalar fields such as refId and lastUpdatedDate, plus one JSONArray
     * per tracked metric, indexed by day slot.
     */
    private static JSONObject mlObj = null;
    /**
     * Set only after a successful load in incMLData, so a failed load is tried again on the next
     * call.
     */
    private static boolean isLoaded = false;
    /**
     * Slot of the arrays that receives today's increments; -1 makes updateIndexes restart at slot
     * 0.
     */
    private static int lastUpdatedIndex = 0;
    /**
     * Holds weekday, month, day and year; null or the text "null" forces a restart at slot 0.
     */
    private static String lastUpdatedDate = null;

    /**
     * Replaced with a new Controller on every sync.
     */
    public static Controller mlDataController = null;

    /**
     * Replaces mlObj with the stored copy. It refreshes lastUpdatedIndex and lastUpdatedDate only
     * when those keys exist, so absent keys keep their previous in-memory values. Returns false
     * when nothing is stored or parsing fails.
     */
    public static boolean load() {

        try {
            String strData = Cocos2dxLocalStorage.getItem("trcr_ml.json");
            if (strData == null) {
                return false;
            }

            mlObj = new JSONObject(strData);
            if(mlObj.has("lastUpdatedIndex"))
                lastUpdatedIndex = mlObj.getInt("lastUpdatedIndex");
            if(mlObj.has("lastUpdatedDate"))
                lastUpdatedDate = mlObj.getString("lastUpdatedDate");
        } catch (Exception e) {
            Log.i("TripCross", "ml data log: No data for ml yet." + e.getMessage());
            Crashlytics.logException(e);

            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Adds one to today's slot of the array stored under name; a name with no array is ignored,
     * but the object is still saved.
     */
    public static void incMLData(String name) {

        if(!isLoaded) {
            boolean isLoadSuccess = load();
            if (!isLoadSuccess) {
                Log.e("TripCross", "ml data log: unable to load the ml data file");
                return;
            }
            isLoaded = true;
        }

        // getDiffDays yields 0 when the date cannot be parsed, so an unreadable date skips the
        // rollover instead of resetting.
        if(lastUpdatedDate == null || lastUpdatedDate.equals("null") || getDiffDays() > 0) {
            updateIndexes();
        }

        try{
            if(mlObj.has(name)) {
                JSONArray arr = mlObj.getJSONArray(name);
                int oldPurchase = arr.getInt(lastUpdatedIndex);
                arr.put(lastUpdatedIndex, (oldPurchase + 1));

                Log.i("TripCross", "ml data log: incing data for variable " + name + " to " + arr.toString());
                mlObj.put(name, arr);
            }
        } catch (Exception e) {
            Log.i("TripCross", "ml data log: exception while inc variable " + name + " " + e.getMessage());
            Crashlytics.logException(e);

            e.printStackTrace();
        }

        // Saves even when the increment failed, which persists any rollover done by updateIndexes.
        saveMLData();
    }

    // reset the data on the day index
    public static void setMLData(int index) {

        try{
            // Each call moves the current slot, so after a multi-day rollover lastUpdatedIndex
            // ends on the last slot reset.
            lastUpdatedIndex = index;
            mlObj.put("lastUpdatedIndex", index);

            Iterator<String> it = mlObj.keys();
            while(it.hasNext()) {
                String key = it.next();
                // JSONArray.put pads with nulls when index is past the array's end, so a short
                // array grows to reach the slot.
                if(mlObj.get(key) instanceof JSONArray) {
                    ((JSONArray) mlObj.get(key)).put(index, 0);
                }
            }

            // hourOfDay records the hour the slot was opened, overwriting the zero written just
            // above.
            if(mlObj.has("hourOfDay")) {
                Calendar calendar = Calendar.getInstance();
                ((JSONArray) mlObj.get("hourOfDay")).put(index, calendar.get(Calendar.HOUR_OF_DAY));
            }

            // Assumes an hourOfDay array exists. Without it this lookup throws, the handler logs
            // it, and the balance carry-forward is skipped, although the zeroing above has already
            // been applied.
            int cLen = ((JSONArray)mlObj.get("hourOfDay")).length();
            int pIndex = 0;
            // The previous slot is index-1, except for slot 0, whose predecessor wraps to the last
            // slot; e.g. index 0 with seven slots gives pIndex 6.
            if(index > 0 && index <= 6) {
                pIndex = index - 1;
            } else {
                pIndex = cLen - 1;
            }

            // Balance arrays hold running totals, not daily counts, so the new slot starts from
            // the previous slot's value instead of zero; e.g. opening slot 3 when coinBalance
            // holds 40 at slot 2 copies 40.
            if(cLen > 1 && ( pIndex >= 0 )) {
                if(mlObj.has("coinBalance")) {
                    int oldBalance = ((JSONArray) mlObj.get("coinBalance")).getInt(pIndex);
                    ((JSONArray) mlObj.get("coinBalance")).put(index, oldBalance);
                }
                if(mlObj.has("spinsBalance")) {
                    int oldBalance = ((JSONArray)mlObj.get("spinsBalance")).getInt(pIndex);
                    ((JSONArray) mlObj.get("spinsBalance")).put(index, oldBalance);
                }
                if(mlObj.has("numberOfPuzzlesLeftInCountry")) {
                    int oldBalance = ((JSONArray)mlObj.get("numberOfPuzzlesLeftInCountry")).getInt(pIndex);
                    ((JSONArray) mlObj.get("numberOfPuzzlesLeftInCountry")).put(index, oldBalance);
                }
                if(mlObj.has("numberOfPuzzlesLeftForEOC")) {
                    int oldBalance = ((JSONArray)mlObj.get("numberOfPuzzlesLeftForEOC")).getInt(pIndex);
                    ((JSONArray) mlObj.get("numberOfPuzzlesLeftForEOC")).put(index, oldBalance);
                }
            }

        } catch (Exception e) {
            Log.i("TripCross", "ml data log: exception while resetting data " + e.getMessage());
            Crashlytics.logException(e);

            e.printStackTrace();
        }

        return;
    }

    /**
     * Overwrites the whole stored record with mlObj, so mlObj must have been loaded first.
     */
    public static void saveMLData() {
        Cocos2dxLocalStorage.setItem("trcr_ml.json", mlObj.toString());
    }

    /**
     * Parses lastUpdatedDate as local midnight and returns the whole days elapsed since then,
     * truncated; e.g. 30 hours after that midnight gives 1, and later the same day gives 0.
     * Returns 0 when parsing fails.
     */
    public static long getDiffDays() {

        long diffDays = 0;

        try {

            // The EEE pattern accepts the abbreviated weekday that the E pattern in updateIndexes
            // writes.
            SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd yyyy");
            Date resultDate = sdf.parse(lastUpdatedDate);
            Calendar lastUpdatedCal = Calendar.getInstance();
            lastUpdatedCal.setTime(resultDate);

            long ts1 = lastUpdatedCal.getTimeInMillis(); // last updated timestamp
            long ts2 = Calendar.getInstance().getTimeInMillis(); // current timestamp

            long diffTs = ts2 - ts1;
            diffDays = TimeUnit.MILLISECONDS.toDays(diffTs);

        } catch (Exception e) {
            Log.i("TripCross", "ml data log: exception while getting diff days " + e.getMessage());
            Crashlytics.logException(e);

            e.printStackTrace();
        }

        return diffDays;
    }

    public static void updateIndexes() {

        // Runs first so the server receives the old slots before they are zeroed; it also reloads
        // mlObj from storage, so in-memory changes not yet saved are dropped.
        syncMLData();

        try{
            // A missing date or an index of -1 starts over at slot 0 without touching the other
            // slots.
            if(lastUpdatedIndex == -1 || lastUpdatedDate == null || lastUpdatedDate.equals("null")) {
                setMLData(0);
            } else {
                long diffDays = getDiffDays();
                if(diffDays > 0) {
                    // Seven days already reset every slot, so longer gaps are capped.
                    if (diffDays > 7) {
                        diffDays = 7;
                    }

                    // the days to reset wrap past the end of the week
                    boolean loopRound = false;
                    long startIndex = lastUpdatedIndex;
                    // loopRound marks that the target slot (startIndex + diffDays) % 7 lies at or
                    // before the start, so the walk must pass slot 6 before the stop test applies.
                    // E.g. start 5 with 3 days gives target 1 and resets slots 6, 0, 1; start 2
                    // with 3 days gives target 5 and resets 3, 4, 5. Starting from 6, the walk
                    // begins at 0 and needs no wrap.
                    if( ((startIndex + diffDays) % 7 <= (startIndex%7)) && (lastUpdatedIndex != 6)) {
                        loopRound = true;
                    }

                    int index = (lastUpdatedIndex + 1) % 7;
                    while(true) {
                        setMLData(index);

                        // With diffDays 7 the target equals the start, so all seven slots are
                        // reset, ending on the start slot.
                        if(!loopRound && index >= ((startIndex + diffDays) % 7)) {
                            break;
                        }

                        if(index == 6) {
                            loopRound = false;
                        }

                        index = (index + 1) %7;
                    }
                }
                Log.i("TripCross", "ml data log: updating data and lastUpdatedIndex " + lastUpdatedDate + " " + lastUpdatedIndex);
            }

            // Update the date
            SimpleDateFormat sdf = new SimpleDateFormat("E MMM dd yyyy");
            lastUpdatedDate = sdf.format(Calendar.getInstance().getTime());
            mlObj.put("lastUpdatedDate", lastUpdatedDate);

        } catch (Exception e) {
            Log.i("TripCross", "ml data log: exception while updating indexes" + e.getMessage());
            Crashlytics.logException(e);

            e.printStackTrace();
        }

    }

    /**
     * Reloads the stored record, wraps its flattened string in a request envelope and sends it; a
     * failed load skips the upload.
     */
    public static void syncMLData() {
        String controller = "mlData";
        String route = "save";
        HashMap<String, String> params = new HashMap<String, String>();

        // 1. Load data from file
        boolean isLoaded = load();
        if(!isLoaded) {
            Log.e("TripCross", "ml data log: unable to load file");
            return;
        }

        // 2. Get data to send.
        try {
            String env = "staging";
            if(!Util.isStaging()) {
                env = "prod";
            }
            JSONObject data = new JSONObject();
            data.put("gameId", "11");
            data.put("env", env);
            data.put("data", getMLData());

            // Envelope: c names the controller, a the route, and d the payload with game id,
            // environment and the flattened data string.
            JSONObject obj = new JSONObject();
            obj.put("c", controller);
            obj.put("a", route);
            obj.put("d", data);

            params.put("data", obj.toString());

            // Save data.
            saveMLData();

            // 3. Send request.
            String apiURL = "https://ml-api.example:9001/rest";
            // The HTTP work is done by Controller, which receives the controller name, route and
            // params.
            mlDataController = new Controller(apiURL);
            mlDataController.sendHttpRequest(controller, route, params);

        } catch (Exception e1) {
            Log.i("TripCross", "ml data log: json exception" + e1.getMessage());
            Crashlytics.logException(e1);

            e1.printStackTrace();
        }
    }

    /**
     * Only failures are acted on, by logging; a successful response changes no state.
     */
    public static void respHandler(String action, JSONObject obj, Boolean requestSuccess) {
        if(!requestSuccess) {
            Log.e("TripCross", "ml data log: request failure");
            return;
        }
    }

    /**
     * Builds refId^v3^11^daysSinceInstall^totalMem^, then an oldest-first colon list for each
     * array followed by ^, then location and install fields, each ending in ^. A missing
     * daysSinceInstall throws at its lookup, and the partial string built so far is returned.
     */
    public static String getMLData() {

        StringBuilder mlString = new StringBuilder();
        try{
            String refId = "";
            String countryCode = "";
            String state = "";
            String city ="";

            String installNetworkName = "";
            String installCampaignName = "";
            String installAdGroupName = "";
            String installCreativeName = "";
            String trackingClient = "";
            String deviceModel = "";

            if(mlObj.has("refId"))
                refId = mlObj.getString("refId");

            if(mlObj.has("countryCode"))
                countryCode = mlObj.getString("countryCode");

            if(mlObj.has("subDivision"))
                state = mlObj.getString("subDivision");

            if(mlObj.has("city"))
                city = mlObj.getString("city");

            if(mlObj.has("installNetwork"))
                installNetworkName = mlObj.getString("installNetwork");

            if(mlObj.has("installCampaign"))
                installCampaignName = mlObj.getString("installCampaign");

            if(mlObj.has("installAdGroup"))
                installAdGroupName = mlObj.getString("installAdGroup");

            if(mlObj.has("installCreative"))
                installCreativeName = mlObj.getString("installCreative");

            if(mlObj.has("trackingClient"))
                trackingClient = mlObj.getString("trackingClient");

            if(mlObj.has("deviceModel"))
                deviceModel = mlObj.getString("deviceModel");

            mlString.append(refId).append("^v").append(3).append("^").append(11)
                .append("^").append(mlObj.getInt("daysSinceInstall"))
                .append("^").append(mlObj.get("totalMem"))
                .append("^");

            // Arrays appear in the order keys() yields them, and an empty array adds nothing at
            // all, not even its separator.
            Iterator<String> it = mlObj.keys();
            while(it.hasNext()) {
                String key = it.next();
                if(mlObj.get(key) instanceof JSONArray) {
                    mlString.append(getOrderedList(mlObj.getJSONArray(key)));
                }
            }

            mlString.append(countryCode).append("^").append(state).append("^")
                    .append(city).append("^");

            mlString.append(installNetworkName).append("^").append(installCampaignName).append("^")
                    .append(installAdGroupName).append("^").append(installCreativeName)
                    .append("^").append(trackingClient).append("^").append(deviceModel)
                    .append("^");

        } catch(Exception e) {
            Log.i("TripCross", "ml data log: exception while resetting data " + e.getMessage());
            Crashlytics.logException(e);

            e.printStackTrace();
        }

        Log.i("TripCross", "ml data log: get data java: the data got is: " + mlString.toString());
        return mlString.toString();
    }

    /**
     * Joins the array with colons, starting one past lastUpdatedIndex, so the oldest slot comes
     * first and today's comes last; e.g. seven slots with lastUpdatedIndex 2 give the order
     * 3,4,5,6,0,1,2.
     */
    private static String getOrderedList(JSONArray arr) {
        String oList = "";

        int len = arr.length();
        if(len == 0) {
            return oList;
        }

        int index = (lastUpdatedIndex + 1) % len;
        StringBuilder orderedData = new StringBuilder();

        for(int i = 0; i < len; i++) {
            try {
                orderedData.append(arr.getString(index));
                if(i < (len - 1)) {
                    orderedData.append(":");
                }
                index = (index + 1) % len;
            } catch (Exception e) {
                Log.i("TripCross", "ml data log: exception while forming ordered list " + e.getMessage());
                Crashlytics.logException(e);

                e.printStackTrace();
                // Stops at the first unreadable element but still closes the field with ^.
                break;
            }
        }

        orderedData.append("^");
        oList = orderedData.toString();
        return oList;
    }
}
