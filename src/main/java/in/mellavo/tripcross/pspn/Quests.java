/*
 * A lazily created singleton holding one flag read from Cocos2d-x local storage under
 * "trcr_quests.json". setContext must run before get(), which throws otherwise. Every get()
 * reloads the flag from storage.
 */
package in.mellavo.tripcross.pspn;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;

public class Quests {

    private static Quests quests = null;
    private static Context context = null;

    private boolean shouldShowDailyQuestNotif = false;

    private Quests() {
    }

    public static Quests get() throws Exception{
        if(context == null) {
            throw new Exception("Quest context must be initialized before asking for game object.");
        }
        if(quests == null) {
            quests = new Quests();
        }

        // Runs on every get(), so the flag tracks storage; a failed load leaves the previous
        // value, which is false before any load succeeds.
        quests.load();
        return quests;
    }

    public static void setContext(Context con) {
        context = con;
    }

    public static boolean isContextSet() {
        return context != null;
    }

    /**
     * Returns false when the item is absent, is not valid JSON, or lacks the boolean key; the last
     * two cases are also logged.
     */
    private boolean load() {
        try {
            String questData = Cocos2dxLocalStorage.getItem("trcr_quests.json");
            if(questData != null) {
                JSONObject json = new JSONObject(questData);
                shouldShowDailyQuestNotif = json.getBoolean("shouldShowDailyQuestNotif");
            } else {
                return false;
            }
        } catch(Exception e) {
            Crashlytics.logException(e);
            Log.i("TripCross", "No data for quest yet.");
            return false;
        }
        return true;
    }

    public boolean getShouldShowDailyQuestNotif() {
        return shouldShowDailyQuestNotif;
    }
}
