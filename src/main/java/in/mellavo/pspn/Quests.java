/*
 * Holds daily-quest and cross-promotion notification settings read from JSON files in local
 * storage, behind one lazily created instance. setContext must run before get(), which otherwise
 * throws. Each get() reloads the files into the same instance. load reads the quest file, falling
 * back to a second file name. It then takes the xpromo settings from a separate come-back file
 * when one exists, or otherwise from the quest JSON itself. The static save methods write the
 * files that later loads read.
 */
package in.mellavo.pspn;

import android.content.Context;

import in.mellavo.PSPNGameSpecific;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Quests {
    /**
     * Created on the first successful get() and reused after that.
     */
    private static Quests quests = null;
    /**
     * get() and isContextSet only test this for null.
     */
    private static Context context = null;

    private boolean shouldShowDailyQuestNotif = false;
    private boolean isDailyQuestCompleted = false;
    private long dailyQuestUnlockTime = 0;
    /**
     * Stays true until loaded xpromo data supplies globalNotifCap.
     */
    private boolean shouldObeyGlobalNotifCap = true;
    private int xpromoNotifCap = 0;
    private JSONObject xpromoNotifInformation = new JSONObject();
    private JSONArray xpromoNotifAlarmsInformation = new JSONArray();
    private boolean shouldSetXpromoAlarm = false;
    private ArrayList<String> xpromoNotifStrings = new ArrayList<String>();
    private ArrayList<Double> xpromoNotifRewards = new ArrayList<Double>();
    private ArrayList<Integer> xpromoNotifRewardType = new ArrayList<Integer>();

    private Quests() {
    }

    public static Quests get() throws Exception {
        if (context == null) {
            throw new Exception("Quest context must be initialized before asking for game object.");
        }
        if (quests == null) {
            quests = new Quests();
        }
        // Runs on every call and its result is ignored. A failed load still returns the instance,
        // holding values from earlier loads or the field defaults.
        quests.load();
        return quests;
    }

    public static boolean isContextSet() {
        return context != null;
    }

    private boolean load() {
        try {
            String filename = "notif_" + "trcr_quests.json";

            String data = PSPNGameSpecific.loadFromLocalStorage(filename);
            // An empty or missing notif file falls back to trcr_quests.json. The fallback rejects
            // only null, so an empty fallback string reaches the JSONObject parse, throws, and is
            // logged, and load returns false.
            if (data == null || data.equals("")) {
                filename = "trcr_quests.json";
                data = PSPNGameSpecific.loadFromLocalStorage(filename);
                if (data == null) {
                    return false;
                }
            }
            // Each field is overwritten only when its key is present and non-null, so missing keys
            // keep values from the previous load.
            JSONObject result = new JSONObject(data);
            if (!result.isNull("shouldShowDailyQuestNotif")) {
                this.shouldShowDailyQuestNotif = result.getBoolean("shouldShowDailyQuestNotif");
            }

            if (!result.isNull("isDailyQuestCompleted")) {
                this.isDailyQuestCompleted = result.getBoolean("isDailyQuestCompleted");
            }

            if (!result.isNull("dailyQuestUnlockTime")) {
                this.dailyQuestUnlockTime = result.getLong("dailyQuestUnlockTime");
            }

            filename = "come_back_notif_" + "trcr_quests.json";

            String xpromoData = PSPNGameSpecific.loadFromLocalStorage(filename);
            // With no come-back file, xpromoNotifs is looked up in the quest JSON just parsed.
            if(xpromoData == null || xpromoData.equals("")) {
                setUpXpromoNotifInformation(result);
            }
            else {
                JSONObject xpromoResult = new JSONObject(xpromoData);
                setUpXpromoNotifInformation(xpromoResult);
            }
        } catch (Exception e) {
            PSPNGameSpecific.logException(e);
            return false;
        }
        return true;
    }

    /**
     * Writes only the three daily-quest keys to the file load reads first. The unlock time is
     * taken as an int here, although load reads it back as a long.
     */
    public static void saveNotifData (int dailyQuestUnlockTime, boolean shouldShowDailyQuestNotif, boolean isDailyQuestCompleted) {
        try {
            JSONObject jsonObj = new JSONObject();

            jsonObj.put("shouldShowDailyQuestNotif", shouldShowDailyQuestNotif);
            jsonObj.put("isDailyQuestCompleted", isDailyQuestCompleted);
            jsonObj.put("dailyQuestUnlockTime", dailyQuestUnlockTime);

            String filename = "notif_" + "trcr_quests.json";
            PSPNGameSpecific.saveToLocalStorage(filename, jsonObj.toString());
        } catch (Exception e) {
            PSPNGameSpecific.logException(e);
        }
    }

    public static void saveXpromoNotifData (String xpromoData) {
        try {
            // Parsing first means text that is not a JSON object throws, is logged, and nothing is
            // saved.
            JSONObject jsonObj = new JSONObject(xpromoData);

            String filename = "come_back_notif_" + "trcr_quests.json";
            PSPNGameSpecific.saveToLocalStorage(filename, jsonObj.toString());
        } catch (Exception e) {
            PSPNGameSpecific.logException(e);
        }
    }

    public static void setContext(Context context) {
        Quests.context = context;
    }

    public long getDailyQuestUnlockTime() {
        return this.dailyQuestUnlockTime;
    }

    public boolean getIsDailyQuestCompleted() {
        return this.isDailyQuestCompleted;
    }

    /**
     * An index at or past the end returns 0. With rewards [5.0, 10.0], index 1 gives 10.0 and
     * index 2 gives 0.
     */
    public double getNotifRewardForType(int index) {
        if(index < this.xpromoNotifRewards.size()) {
            return this.xpromoNotifRewards.get(index);
        }
        return 0;
    }

    public int getNotifRewardType(int index) {
        if(index < this.xpromoNotifRewardType.size()) {
            return this.xpromoNotifRewardType.get(index);
        }
        return 0;
    }


    /**
     * Like the reward getters, an index past the end returns an empty string instead of throwing.
     */
    public String getNotifStringForType(int index) {
        if(index < this.xpromoNotifStrings.size()) {
            return this.xpromoNotifStrings.get(index);
        }
        return "";
    }

    public boolean getShouldObeyGlobalNotifCap() {
        return this.shouldObeyGlobalNotifCap;
    }

    public boolean getShouldShowDailyQuestNotif() {
        return this.shouldShowDailyQuestNotif;
    }

    /**
     * Returns the stored array itself, so changes the caller makes show up in this instance until
     * the next load replaces it.
     */
    public JSONArray getXpromoNotifAlarmsInformation() {
        return this.xpromoNotifAlarmsInformation;
    }

    public int getXpromoNotifCap() {
        return this.xpromoNotifCap;
    }

    public boolean isShouldSetXpromoAlarm() {
        return this.shouldSetXpromoAlarm;
    }

    /**
     * Reads settings only from the nested "xpromoNotifs" object. Each key is applied only when
     * present and non-null, so absent keys keep their earlier values.
     */
    public void setUpXpromoNotifInformation(JSONObject result) {
        // A value of the wrong type stops processing here. Keys handled earlier stay applied,
        // later keys are untouched, and the exception is logged.
        try {
            if (!result.isNull("xpromoNotifs")) {
                this.xpromoNotifInformation = result.getJSONObject("xpromoNotifs");

                if (!this.xpromoNotifInformation.isNull("xpromoNotfInformation")) {
                    this.xpromoNotifAlarmsInformation = this.xpromoNotifInformation.getJSONArray("xpromoNotfInformation");
                }
                if (!this.xpromoNotifInformation.isNull("xpromoNotifCap")) {
                    this.xpromoNotifCap = this.xpromoNotifInformation.getInt("xpromoNotifCap");
                }
                if (!this.xpromoNotifInformation.isNull("globalNotifCap")) {
                    // globalNotifCap may be a number or a boolean. Integer 1 gives true, and any
                    // other integer, such as 0 or 2, gives false. A string such as "true", or a
                    // number parsed as a Long or Double, throws inside the inner try. That
                    // exception is logged and gives false, and the keys after this one are still
                    // read.
                    Object obj = this.xpromoNotifInformation.get("globalNotifCap");
                    boolean toUse = false;

                    try {
                        if (obj instanceof Integer) {
                            int caps = this.xpromoNotifInformation.getInt("globalNotifCap");
                            if (caps == 1) {
                                toUse = true;
                            } else {
                                toUse = false;
                            }
                        } else if (obj instanceof Boolean) {
                            toUse = this.xpromoNotifInformation.getBoolean("globalNotifCap");
                        } else {
                            throw new Exception("XpromoNotifs globalNotifCap exception " + obj.toString());
                        }
                    } catch (Exception e2) {
                        PSPNGameSpecific.logException(e2);
                        toUse = false;
                    }

                    this.shouldObeyGlobalNotifCap = toUse;
                }
                if (!this.xpromoNotifInformation.isNull("shouldSetXpromoAlarm")) {
                    this.shouldSetXpromoAlarm = this.xpromoNotifInformation.getBoolean("shouldSetXpromoAlarm");
                }
                if (!this.xpromoNotifInformation.isNull("notifString")) {
                    JSONArray notifArray = this.xpromoNotifInformation.getJSONArray("notifString");
                    // The list is cleared only when the key is present. If an element fails to
                    // read, the outer catch leaves the list holding only the elements before it.
                    this.xpromoNotifStrings.clear();

                    for (int i=0; i < notifArray.length(); i++) {
                        this.xpromoNotifStrings.add(notifArray.getString(i));
                    }
                }
                if (!this.xpromoNotifInformation.isNull("notifRewards")) {
                    JSONArray notifArray = this.xpromoNotifInformation.getJSONArray("notifRewards");
                    this.xpromoNotifRewards.clear();

                    for (int i=0; i < notifArray.length(); i++) {
                        // A non-numeric element throws, leaving only the rewards read before it.
                        this.xpromoNotifRewards.add(notifArray.getDouble(i));
                    }
                }
                // The strings, rewards and reward types are read by the same notification index
                // through the getters. Their lengths are never checked against each other, so a
                // shorter list yields its getter's default for the extra indices.
                if (!this.xpromoNotifInformation.isNull("notifRewardType")) {
                    JSONArray notifArray = this.xpromoNotifInformation.getJSONArray("notifRewardType");
                    this.xpromoNotifRewardType.clear();

                    for (int i=0; i < notifArray.length(); i++) {
                        this.xpromoNotifRewardType.add(notifArray.getInt(i));
                    }
                }
            }
        } catch (Exception e) {
            // malformed xpromo data is logged and otherwise ignored
            PSPNGameSpecific.logException(e);
        }
    }
}
