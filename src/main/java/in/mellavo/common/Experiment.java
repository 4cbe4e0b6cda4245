/*
 * Keeps a process-wide map from experiment name to chosen variant, filled from a JSON document in
 * local storage whose "arr" array holds objects with "expName" and "chosenVariant". The static
 * lookups read that map directly. get() requires setContext first, creates the single instance
 * lazily and reloads the file on every call.
 */
package in.mellavo.common;

import android.content.Context;

import in.mellavo.GameSpecific;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Experiment {

    private String chosenVariant = null;
    private String chosenExp = null;
    private static HashMap<String, String> map = new HashMap<String, String>();

    public static boolean doesExpExist(String name) {
        return map.containsKey(name);
    }

    private Experiment() {
    }

    public static String getChosenVariant(String expName) {
        if (map.containsKey(expName)) {
            return map.get(expName);
        } else {
            // Unknown names, including every name before any load has run, fall back to variant
            // "0".
            return "0";
        }
    }

    public static HashMap getExpMap() {
        return map;
    }

    private boolean load() {
        boolean retStatus = false;
        try {
            String data = GameSpecific.loadFromLocalStorage("trcr_" + "experiments" + ".json");
            JSONObject json = new JSONObject(data);
            JSONArray arr = json.getJSONArray("arr");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject j = arr.getJSONObject(i);
                // Entries merge into the existing static map without clearing it, so a later entry
                // with the same name wins and names dropped from the file stay.
                map.put(j.getString("expName"), j.getString("chosenVariant"));
            }
            retStatus = true;
        } catch (Exception e) {
            // A missing file, bad JSON or missing key lands here; entries put before the failure
            // remain in the map.
            retStatus = false;
        }
        return retStatus;
    }

    private static Experiment experiment;
    private static Context context;

    public static void setContext(Context pactivity) {
        context = pactivity;
    }
    public static Experiment get() throws Exception {
        if (context == null) {
            throw new Exception("Experiment context must be initialized before asking for Experiment object.");
        }
        if (experiment == null) {
            experiment = new Experiment();
        }
        // The load status is not passed back, so callers get the same object whether or not
        // parsing succeeded.
        experiment.load();
        return experiment;
    }
}
