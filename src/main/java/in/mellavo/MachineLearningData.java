/*
 * Keeps per-day usage counters in a JSON object that is persisted to a local file, and reports
 * them to a server as a caret-separated string. Each JSON array in the object holds one slot per
 * day in a seven-slot rolling window. lastUpdatedIndex marks the slot for the current day, and
 * lastUpdatedDate marks the day that slot was opened. incMLData loads the file once, rolls the
 * slots forward through updateIndexes when a new day has begun, increments today's slot of the
 * named counter and saves. updateIndexes sends the stored data through syncMLData before setMLData
 * resets any slots, so the upload carries the values from before the reset.
 */
package in.mellavo;

import android.util.Log;

import in.mellavo.common.Analytics;
import in.mellavo.common.Controller;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class MachineLearningData {
    // used both to store obj in memory and parse the string data
    private static JSONObject mlObj;
    /**
     * Set after the first successful load in incMLData; syncMLData reloads the file regardless of
     * this flag.
     */
    private static boolean isLoaded = false;

    /**
     * Short day name, short month, day and year separated by spaces, as written by updateIndexes
     * and parsed by getDiffDays. A missing value or the literal "null" makes the slots restart at
     * 0.
     */
    private static String lastUpdatedDate;
    /**
     * Slot used for the current day, 0 to 6; it stays 0 until load or setMLData sets it.
     */
    private static int lastUpdatedIndex;
    /**
     * Replaced with a new Controller on each sync.
     */
    public static Controller mlDataController;

    /**
     * Counts whole days between the stored date and now on local wall-clock time. Both instants
     * get their zone and daylight offsets added before subtracting, and toDays truncates the
     * result. A date stored yesterday and read at 09:00 today gives 33 hours, hence 1. Any
     * failure, including a null date, returns 0.
     */
    public static long getDiffDays(){
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd yyyy");
            String dateInString = lastUpdatedDate;
            Date date = sdf.parse(dateInString);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            long dateInMillis = calendar.getTimeInMillis() + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);

            Calendar now = Calendar.getInstance();
            long currentTimeInMillis = now.getTimeInMillis() + now.get(Calendar.ZONE_OFFSET) + now.get(Calendar.DST_OFFSET);

            long diffInMillis = currentTimeInMillis - dateInMillis;

            long diffInDays = TimeUnit.MILLISECONDS.toDays(diffInMillis);
            return diffInDays;
        }
        catch(Exception e){
            String message = "ml data log: exception while getting diff days " + e.getMessage();
            Analytics.logException(e);
            e.printStackTrace();
            return 0;
        }

    }

    // build the string from obj
    public static String getMLData(){
        // The result begins refId^v3^11^daysSinceInstall^totalMem^, so refId r1 with 5 days and
        // memory 3 gives r1^v3^11^5^3^. One rotated list follows for each JSON array, in the order
        // mlObj.keys() yields, and then the nine string fields, each followed by ^. Absent string
        // fields become empty. If daysSinceInstall is missing, the exception is logged and the
        // partial string is still returned.
        StringBuilder sb = new StringBuilder();
        int gameId = 11;
        int version = 3;

        try {
            String refId = mlObj.has("refId") ? mlObj.getString("refId") : "";
            String countryCode = mlObj.has("countryCode") ? mlObj.getString("countryCode") : "";
            String subDivision = mlObj.has("subDivision") ? mlObj.getString("subDivision") : "";
            String city = mlObj.has("city") ? mlObj.getString("city") : "";
            String installNetwork = mlObj.has("installNetwork") ? mlObj.getString("installNetwork") : "";
            String installCampaign = mlObj.has("installCampaign") ? mlObj.getString("installCampaign") : "";
            String installAdGroup = mlObj.has("installAdGroup") ? mlObj.getString("installAdGroup") : "";
            String installCreative = mlObj.has("installCreative") ? mlObj.getString("installCreative") : "";
            String trackingClient = mlObj.has("trackingClient") ? mlObj.getString("trackingClient") : "";
            String deviceModel = mlObj.has("deviceModel") ? mlObj.getString("deviceModel") : "";

            sb.append(refId).append("^v").append(version).append("^").append(gameId).append("^")
                    .append(mlObj.getInt("daysSinceInstall")).append("^").append(mlObj.get("totalMem")).append("^");

            Iterator<String> it = mlObj.keys();
            while (it.hasNext()) {
                String key = it.next();
                Object value = mlObj.get(key);
                if (value instanceof JSONArray) {
                    String orderedList = getOrderedList((JSONArray) value);
                    sb.append(orderedList);
                }
            }
            // countryCode^subDivision^city^installNetwork^installCampaign^installAdGroup^installCreative^trackingClient^deviceModel^
            sb.append(countryCode).append("^").append(subDivision).append("^")
                    .append(city).append("^").append(installNetwork).append("^").append(installCampaign).append("^")
                    .append(installAdGroup).append("^").append(installCreative).append("^")
                    .append(trackingClient).append("^").append(deviceModel)
                    .append("^");
        }
        catch (Exception e) {
            String message = "ml data log: exception while resetting data " + e.getMessage();
            Analytics.logException(e);
            e.printStackTrace();
        }
        String message = "ml data log: get data java: the data got is: " + sb.toString();
        return sb.toString();
    }


    // joins the array with ':' starting right after lastUpdatedIndex, ending with '^'
    private static String getOrderedList(JSONArray value) {
        int len = value.length();
        if (len == 0)
            return "";

        // The list starts after today's slot, so today's value comes last. With 7 slots and
        // lastUpdatedIndex 2, the order is 3,4,5,6,0,1,2, and values a to g become d:e:f:g:a:b:c^.
        // A read error stops the loop, but the trailing ^ is still added.
        int start = (lastUpdatedIndex + 1) % len;
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i<len; i++){
            try {
                int curIndex = (start + i) % len;
                sb.append(value.getString(curIndex));
                if(i < (len-1)) {
                    sb.append(":");
                }
            }
            catch(Exception e){
                String message = "ml data log: exception while forming ordered list " + e.getMessage();
                Analytics.logException(e);
                e.printStackTrace();
                break;
            }

        }
        sb.append("^");
        return sb.toString();
    }

    // populate the jsonobj from file
    public static boolean load(){
        try {
            String file = "trcr_ml.json";

            // Replaces the in-memory object with the file's content. The index and date keep their
            // previous values when the file lacks them. A missing file returns false without
            // touching mlObj, and a parse error returns false after logging.
            String dataString = GameSpecific.loadFromLocalStorage(file);

            if (dataString == null)
                return false;

            mlObj = new JSONObject(dataString);
            if(mlObj.has("lastUpdatedIndex"))
                lastUpdatedIndex = mlObj.getInt("lastUpdatedIndex");
            if(mlObj.has("lastUpdatedDate"))
                lastUpdatedDate = mlObj.getString("lastUpdatedDate");
            return true;
        }
        catch(Exception e) {
            String message = "ml data log: No data for ml yet." + e.getMessage();
            Analytics.logException(e);
            e.printStackTrace();
            return false;
        }
    }

    public static void respHandler(String method, JSONObject data, Boolean success) {
        // Only failures are acted on, by logging; successful responses are ignored.
        if(!success){
            Log.e("TripCross", "ml data log: request failure");
        }
    }

    // save mlObj to file
    public static void saveMLData(){
        // Writes the whole object, including the index and date that setMLData and updateIndexes
        // store inside it, so a later load restores the slot position.
        String file = "trcr_ml.json";
        GameSpecific.saveToLocalStorage(file, mlObj.toString());
    }
    /**
     * An unknown key is skipped, but the file is still saved.
     */
    public static void incMLData(String key){
        if (!isLoaded) {
            if (!load()) {
                Log.e("TripCross", "ml data log: unable to load the ml data file");
                return;
            }
            isLoaded = true;
        }

        // Rolls the slots before incrementing so the count lands in the current day's slot;
        // getDiffDays is consulted only when a date is present.
        if (lastUpdatedDate == null || lastUpdatedDate.equals("null") || getDiffDays() > 0) {
            updateIndexes();
        }

        try {
            if (mlObj.has(key)) {
                JSONArray arr = mlObj.getJSONArray(key);
                // Adds one to the current slot in place; a missing or non-numeric slot throws and
                // is logged, and the array is left unchanged.
                arr.put(lastUpdatedIndex, arr.getInt(lastUpdatedIndex) + 1);
                mlObj.put(key, arr);
            }
        }
        catch (Exception e) {
            String message = "ml data log: exception while inc variable " + key + " " + e.getMessage();
            Analytics.logException(e);
            e.printStackTrace();
        }

        saveMLData();
    }

    /**
     * Reloads the file and wraps getMLData's string as d: {gameId, env, data} beside c: mlData and
     * a: save under the form key data. It then saves the object back and posts it through a fresh
     * Controller. A failed load sends nothing.
     */
    public static void syncMLData(){
        HashMap<String, String> form = new HashMap<>();
        if(!load()){
            Log.e("TripCross", "ml data log: unable to load file");
            return;
        }
        try{
            String env = "prod";
            if(Util.isStaging())
                env = "staging";
            int gameId = 11;

            JSONObject json = new JSONObject();
            json.put("gameId", "" + gameId);
            json.put("env", env);
            String dataString = getMLData();
            json.put("data", dataString);

            JSONObject data = new JSONObject();
            data.put("c", "mlData");
            data.put("a", "save");
            data.put("d", json);
            form.put("data", data.toString());
            saveMLData();

            String domain = "https://prod.api.example/login/rest";

            mlDataController = new Controller(domain);

            mlDataController.sendHttpRequest("mlData", "save", form);
        }
        catch(Exception e){
            String message = "ml data log: json exception" + e.getMessage();
            Analytics.logException(e);
            e.printStackTrace();
        }
    }

    public static void updateIndexes(){
        syncMLData();
        try {
            if (lastUpdatedIndex == -1 || lastUpdatedDate == null || lastUpdatedDate.equals("null")) {
                setMLData(0);
            } else {
                long diffDays = getDiffDays();
                if (diffDays > 0) {
                    // A gap over a week is capped at 7 so that each slot is reset once. For
                    // example, index 3 with 7 days resets 4, 5, 6, 0, 1, 2 and then 3.
                    if (diffDays > 7)
                        diffDays = 7;
                    int cnt = (int) (diffDays + lastUpdatedIndex);
                    // check is true when the target slot cnt % 7 is at or before the current one,
                    // meaning the walk must wrap past 6 before it may stop; reaching 6 clears it.
                    // For index 5 and 3 days, cnt is 8 and the target is 1, so slots 6, 0 and 1
                    // are reset and the index ends at 1.
                    boolean check = (cnt % 7) <= (lastUpdatedIndex%7);
                    // From slot 6 the walk starts at 0, so there is no wrap left to pass.
                    if(lastUpdatedIndex == 6)
                        check = false;
                    // reset every day slot from the one after lastUpdatedIndex up to today's slot, wrapping past 6
                    int i = (lastUpdatedIndex + 1) % 7;
                    while (true) {
                        setMLData(i);
                        if (!check && i >= (cnt % 7))
                            break;
                        if(i == 6)
                            check = false;
                        i = (i + 1) % 7;
                    }
                    String message = "ml data log: updating data and lastUpdatedIndex " + lastUpdatedDate + " " + lastUpdatedIndex;
                }
            }
            // The date is recorded after syncing and resetting. The pattern "E" formats the same
            // short day name that getDiffDays parses with "EEE".
            SimpleDateFormat formatter = new SimpleDateFormat("E MMM dd yyyy");
            Date date = Calendar.getInstance().getTime();
            lastUpdatedDate = formatter.format(date);
            mlObj.put("lastUpdatedDate", lastUpdatedDate);
        }
        catch(Exception e){
            String message = "ml data log: exception while updating indexes" + e.getMessage();
            Analytics.logException(e);
            e.printStackTrace();
        }

    }

    /**
     * Makes index the current slot. It zeroes that slot in every array, records the current hour
     * in hourOfDay, then copies the balances from the previous slot so they do not read 0. When
     * updateIndexes resets several slots in a row, each copies from the slot just reset, so a
     * balance persists across skipped days.
     */
    public static void setMLData(int index){
        try {
            lastUpdatedIndex = index;
            mlObj.put("lastUpdatedIndex", index);
            Iterator<String> it = mlObj.keys();
            while (it.hasNext()) {
                String key = it.next();
                Object value = mlObj.get(key);
                if (value instanceof JSONArray) {
                    ((JSONArray) value).put(index, 0);
                }
            }
            if (mlObj.has("hourOfDay")) {
                Calendar calendar = Calendar.getInstance();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                ((JSONArray) mlObj.get("hourOfDay")).put(index, hour);
            }

            // hourOfDay is read without a has check; if it is absent, get throws, the exception is
            // logged, and no balance is carried forward. Index 0 with 7 slots copies from slot 6.
            int len = ((JSONArray) mlObj.get("hourOfDay")).length();
            int lastEntryIndex = -1;
            if (index > 0 && index <= 6)
                lastEntryIndex = index - 1;
            else
                lastEntryIndex = len - 1;

            // len > 1 stops index 0 of a one-slot array from copying onto itself.
            if (len > 1 && lastEntryIndex >= 0) {
                if (mlObj.has("coinBalance")) {
                    int lastEntry = ((JSONArray) mlObj.get("coinBalance")).getInt(lastEntryIndex);
                    ((JSONArray) mlObj.get("coinBalance")).put(index, lastEntry);
                }
                if (mlObj.has("spinsBalance")) {
                    int lastEntry = ((JSONArray) mlObj.get("spinsBalance")).getInt(lastEntryIndex);
                    ((JSONArray) mlObj.get("spinsBalance")).put(index, lastEntry);
                }
                if (mlObj.has("numberOfPuzzlesLeftInCountry")) {
                    int lastEntry = ((JSONArray) mlObj.get("numberOfPuzzlesLeftInCountry")).getInt(lastEntryIndex);
                    ((JSONArray) mlObj.get("numberOfPuzzlesLeftInCountry")).put(index, lastEntry);
                }
                if (mlObj.has("numberOfPuzzlesLeftForEOC")) {
                    int lastEntry = ((JSONArray) mlObj.get("numberOfPuzzlesLeftForEOC")).getInt(lastEntryIndex);
                    ((JSONArray) mlObj.get("numberOfPuzzlesLeftForEOC")).put(index, lastEntry);
                }
            }
        }
        catch (Exception e) {
            String message = "ml data log: exception while resetting data " + e.getMessage();
            Analytics.logException(e);
            e.printStackTrace();
        }
    }

}
