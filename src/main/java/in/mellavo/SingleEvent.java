/*
 * Caches the jigsaw event state as static fields, filled from the "jigsawData" object in a
 * local-storage JSON entry. It answers two time checks against Util.getCurrentTimestamp. load()
 * must run first: with the defaults, isJigsawIntroPopupShown is false and isJigsawEndedOnClient is
 * true, so both checks return false.
 */
package in.mellavo;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;

public class SingleEvent {
    private static boolean isJigsawIntroPopupShown = false;
    private static long jigsawEventStartTime = 0l;
    private static long jigsawEventEndTime = 0l;
    private static boolean isJigsawEventRunningOnClient = false;
    private static boolean isJigsawEndedOnClient = true;
    private static int numJigsawPiecesCollected = 0;
    /**
     * Defaults to 5 and changes only when load finds the key; this class reads it nowhere itself.
     */
    private static int jigsawNotifEndDiffHoursVal = 5;
    // Start of the day on which the jigsaw notification is shown
    private static long jigsawEventNotificationMidNightTime = 0l;

    public static long getJigsawEventEndTime() {
        return jigsawEventEndTime;
    }

    public static int getJigsawNotifEndDiffHoursVal() {
        return jigsawNotifEndDiffHoursVal;
    }

    public static int getNumJigsawPiecesCollected() {
        return numJigsawPiecesCollected;
    }

    public static boolean isDayForJigsawNotification() {
        long currentTime = Util.getCurrentTimestamp();

        // The window is [midnight, midnight + 86400), which is one day when timestamps are in
        // seconds. Example: with a midnight value of 1000, the check is true from 1000 up to
        // 87399.
        return (isJigsawIntroPopupShown
                && isJigsawEventRunningOnClient
                && !isJigsawEndedOnClient
                && currentTime >= jigsawEventStartTime
                && currentTime >= jigsawEventNotificationMidNightTime
                && currentTime < jigsawEventNotificationMidNightTime + 24 * 60 * 60);
    }

    public static boolean load() {
        try {
            // A missing item, invalid JSON or an absent "jigsawData" object throws, so the catch
            // returns false.
            String data = Cocos2dxLocalStorage.getItem("trcr_single_events_data.json");
            final JSONObject json = new JSONObject(data);
            JSONObject jigsawData = json.getJSONObject("jigsawData");

            // Jigsaw
            if (jigsawData.has("isJigsawStartPopupShown")) {
                isJigsawIntroPopupShown = jigsawData.getBoolean("isJigsawStartPopupShown");
            }

            if (jigsawData.has("jigsawEventStartTime")) {
                jigsawEventStartTime = jigsawData.getLong("jigsawEventStartTime");
            }

            if (jigsawData.has("jigsawEventEndTime")) {
                jigsawEventEndTime = jigsawData.getLong("jigsawEventEndTime");
            }

            if (jigsawData.has("isJigsawEventRunningOnClient")) {
                isJigsawEventRunningOnClient = jigsawData.getBoolean("isJigsawEventRunningOnClient");
            }

            if (jigsawData.has("isJigsawEndedOnClient")) {
                isJigsawEndedOnClient = jigsawData.getBoolean("isJigsawEndedOnClient");
            }

            if (jigsawData.has("numJigsawPiecesCollected")) {
                numJigsawPiecesCollected = jigsawData.getInt("numJigsawPiecesCollected");
            }

            if (jigsawData.has("jigsawNotifEndDiffHoursVal")) {
                jigsawNotifEndDiffHoursVal = jigsawData.getInt("jigsawNotifEndDiffHoursVal");
            }

            if (jigsawData.has("jigsawEventNotificationMidNightTime")) {
                jigsawEventNotificationMidNightTime = jigsawData.getInt("jigsawEventNotificationMidNightTime");
            }
        } catch (Exception e) {
            // Fields assigned before the failing read keep their new values, so a failed load can
            // leave the state partly updated.
            return false;
        }

        return true;
    }

    public static boolean shouldSetJigsawNotification() {
        long currentTime = Util.getCurrentTimestamp();

        // True from the start time up to, but not including, the end time. Example: with start 100
        // and end 200, the check is true at 150 and false at 200.
        return (isJigsawIntroPopupShown
                && isJigsawEventRunningOnClient
                && !isJigsawEndedOnClient
                && currentTime >= jigsawEventStartTime
                && currentTime < jigsawEventEndTime);
    }
}
