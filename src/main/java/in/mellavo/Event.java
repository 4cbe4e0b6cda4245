/*
 * Holds the current event and league state in static fields, restores it from the locally stored
 * events_leaderboard.json in load, and uses it to sync with the server. refreshLeaderboard loads
 * that state, builds a request for the leagues or the events endpoint depending on
 * tournamentVariant, and sends it through a new Controller. respHandler and respHandlerLeagues
 * take a leaderboard response, rebuild leaderboardHashMap and compute userNewRank from the stored
 * userScore, and the leagues handler also totals the group score. The getters return whatever load
 * or a handler last set.
 */
package in.mellavo;

import android.util.Log;

import in.mellavo.common.Controller;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Event {
    public static Controller eventController;
    private static String dataForSync = "";
    private static int eventEndTimestamp = 0;
    private static int eventExpireTimestamp = 0;
    private static boolean treasureHuntEvent = false;
    private static boolean isEventRewardClaimed = false;
    /**
     * Member name to score from the last response handled; null until a handler runs, so callers
     * of getLeaderboardHashMap have to allow for null.
     */
    private static HashMap<String, Integer> leaderboardHashMap= null;
    private static int userRank = 0;
    private static int userScore = 0;
    private static int userNewRank = 0;
    private static boolean isUserPutInLeaderboard = false;
    /**
     * Picks the endpoint in refreshLeaderboard: 2 means leagues, any other value means events.
     */
    private static int tournamentVariant = 0;
    /**
     * Time of the user's last score change, compared with each entry's ua value to break score
     * ties in respHandlerLeagues.
     */
    private static int lastScoreUpdate = 0;
    private static String dataForSyncLeagues = "";
    private static int userGroupScore = 0;
    private static int nextEventStartTime = 0;
    private static int nextEventDuration = 0;
    private static int currentGroupTarget = 0;
    private static boolean isAllChestClaimed = false;


    public static int getCurrentGroupTarget() {
        return currentGroupTarget;
    }

    public static String getDataForSync() {
        return dataForSync;
    }

    public static String getDataForSyncLeagues() {
        return dataForSyncLeagues;
    }

    public static int getEventEndTimestamp() {
        return eventEndTimestamp;
    }

    public static int getEventExpireTimestamp() {
        return eventExpireTimestamp;
    }

    public static HashMap<String, Integer> getLeaderboardHashMap() {
        return leaderboardHashMap;
    }

    public static int getNextEventDuration() {
        return nextEventDuration;
    }

    public static int getNextEventStartTime() {
        return nextEventStartTime;
    }

    public static boolean getTreasureHuntEvent() {
        return treasureHuntEvent;
    }

    public static int getUserGroupScore() {
        return userGroupScore;
    }

    public static int getUserNewRank() {
        return  userNewRank;
    }

    public static int getUserRank() {
        return  userRank;
    }

    public static int getUserScore() {
        return userScore;
    }

    public static boolean isAllChestClaimed() {
        return isAllChestClaimed;
    }

    public static boolean isEventRewardClaimed() {
        return  isEventRewardClaimed;
    }

    public static boolean isUserPutInLeaderboard() {
        return isUserPutInLeaderboard;
    }

    /**
     * Every key is optional, and a missing key leaves the previous static value in place, so
     * values from an earlier load can survive. Any exception, from an unreadable file, invalid
     * JSON or a value of the wrong type, returns false, but fields assigned before the failing key
     * keep their new values.
     */
    public static boolean load() {
        String rawdata = "";
        try {
            rawdata = GameSpecific.loadFromLocalStorage("events_leaderboard.json");
            JSONObject jsonObject = new JSONObject(rawdata);
            if (jsonObject.has("dataForSync")) {
                dataForSync = jsonObject.getString("dataForSync");
            }
            if (jsonObject.has("dataForSyncLeagues")) {
                dataForSyncLeagues = jsonObject.getString("dataForSyncLeagues");
            }
            if (jsonObject.has("userRank")) {
                userRank = jsonObject.getInt("userRank");
            }
            // The stored key is score, kept in userScore, which every rank computation compares
            // against.
            if (jsonObject.has("score")) {
                userScore = jsonObject.getInt("score");
            }
            if (jsonObject.has("eventEndTimeStamp")) {
                eventEndTimestamp = jsonObject.getInt("eventEndTimeStamp");
            }
            if (jsonObject.has("eventExpireTimestamp")) {
                eventExpireTimestamp = jsonObject.getInt("eventExpireTimestamp");
            }
            if (jsonObject.has("eventRewardClaimed")) {
                isEventRewardClaimed = jsonObject.getBoolean("eventRewardClaimed");
            }
            if (jsonObject.has("userPutInLeaderBoard")) {
                isUserPutInLeaderboard = jsonObject.getBoolean("userPutInLeaderBoard");
            }
            if (jsonObject.has("tournamentVariant")) {
                tournamentVariant = jsonObject.getInt("tournamentVariant");
            }
            if (jsonObject.has("lastScoreUpdate")) {
                lastScoreUpdate = jsonObject.getInt("lastScoreUpdate");
                // Next-event start and duration are read only when lastScoreUpdate is present.
                if (jsonObject.has("nextEventStartTime")) {
                    nextEventStartTime = jsonObject.getInt("nextEventStartTime");
                }
                if (jsonObject.has("nextEventDuration")) {
                    nextEventDuration = jsonObject.getInt("nextEventDuration");
                }
            }
            // isNull is true both for absent keys and for explicit JSON nulls, so either case
            // keeps the old value.
            if (!jsonObject.isNull("treasureHuntEvent")) {
                treasureHuntEvent = jsonObject.getBoolean("treasureHuntEvent");
            }
            if (!jsonObject.isNull("currentGroupScore")) {
                userGroupScore = jsonObject.getInt("currentGroupScore");
            }
            if (!jsonObject.isNull("currentGroupTarget")) {
                currentGroupTarget = jsonObject.getInt("currentGroupTarget");
            }
            if (!jsonObject.isNull("isAllChestClaimed")) {
                isAllChestClaimed = jsonObject.getBoolean("isAllChestClaimed");
            }
            return true;
        } catch (Exception e) {
            String message = "No data for event yet, " + e.getMessage();
            return false;
        }
    }

    public static void refreshLeaderboard() {
        String apiUrl;
        String className;
        String methodName;
        String dataToSend;
        boolean success = load();
        // A failed load only logs, so without a readable file no request is made.
        if (!success) {
            Log.e("TripCross", "event notif log: unable to load file");
            return;
        }
        // Variant 2 sends the leagues data with class leagues and action refresh; every other
        // variant sends the events data with class events and action refreshLeaderBoard.
        if (tournamentVariant == 2) {
            dataToSend = getDataForSyncLeagues();
            apiUrl = Util.isStaging()? "https://staging.game-api.example/login/rest":"https://prod.game-api.example/login/rest";
            className = "leagues";
            methodName = "refresh";
        } else {
            dataToSend = getDataForSync();
            apiUrl = Util.isStaging()? "https://staging.game-api.example/jam/rest":"https://prod.game-api.example/jam/rest";
            className = "events";
            methodName = "refreshLeaderBoard";
        }
        HashMap<String, String> args = new HashMap<>();
        try {
            // The body is {"c": class, "a": action, "d": parsed sync data}, sent as a string under
            // the data argument; sync data that is not a JSON object throws here and no request is
            // sent.
            JSONObject jsonObject_final = new JSONObject();
            jsonObject_final.put("c", className);
            jsonObject_final.put("a", methodName);
            jsonObject_final.put("d", new JSONObject(dataToSend));
            args.put("data", jsonObject_final.toString());
        } catch (Exception e) {
            Log.e("TripCross", "event notif log: json exception" + e.getMessage());
            return;
        }
        Log.e("TripCross", "event notif log: request sent: " + args.get("data"));
        // Each call makes a new Controller and replaces the previous one in the public field.
        eventController = new Controller(apiUrl);
        eventController.sendHttpRequest(className, methodName, args);
    }

    /**
     * Rank is the number of entries with a strictly higher score plus one, and equal scores are
     * not counted. Example: userScore 50 with entries 80, 50 and 20 gives above 1 and below 1, so
     * userNewRank is 2. userRank is left unchanged.
     */
    public static void respHandler(String response, JSONObject extraParams, Boolean isSuccess) {
        if (isSuccess) {
            int above = 0;
            int below = 0;
            HashMap<String, Integer> leaderboardHashMap = new HashMap<>();
            try {
                String rawLeaderboard = extraParams.getString("lb");
                JSONArray array = new JSONArray(rawLeaderboard);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    int lscore = jsonObject.getInt("Score");
                    leaderboardHashMap.put(jsonObject.getString("Member"), lscore);
                    if (userScore > lscore) {
                        below += 1;
                    } else if (userScore < lscore) {
                        above += 1;
                    }
                }
            } catch (Exception e) {
                Log.e("TripCross", "event notif log: exception while parsing " +
                        "the response from server");
                e.printStackTrace();
            }
            int newRank = above + 1;
            // The local map shadows the static field, hence the class qualifier.
            Event.leaderboardHashMap = leaderboardHashMap;
            userNewRank = newRank;
            Log.e("TripCross", "event notif log: the new rank after sync is: " + newRank +
                    ", old rank is:" + userRank + ", above:" + above + ", below:" + below);
        } else {
            Log.e("TripCross", "event notif log: request failure");
        }
    }

    /**
     * Uses the same rank rule as respHandler but breaks ties by update time, and sets the group
     * score to the sum of all listed scores plus userScore. Example: userScore 30 with
     * lastScoreUpdate 100 and entries (40, 90), (30, 120), (30, 80), (10, 50) gives above 2, from
     * the 40 and the earlier 30, and below 2, so userNewRank is 3 and userGroupScore is
     * 40+30+30+10+30 = 140.
     */
    public static void respHandlerLeagues(String response, JSONObject extraParams, Boolean isSuccess) {
        if (isSuccess) {
            int above = 0;
            int below = 0;
            int extraBuffer = 0;
            HashMap<String, Integer> leaderboardHashMap = new HashMap<>();
            try {
                String rawLeaderboard = extraParams.getString("lb");
                JSONArray array = new JSONArray(rawLeaderboard);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    int lscore = jsonObject.getInt("sc");
                    // A missing ua or uid throws before the entry is stored, which ends the loop
                    // at that entry.
                    int lastUpdate = jsonObject.getInt("ua");
                    String name = jsonObject.getString("uid");
                    leaderboardHashMap.put(name, lscore);
                    if (userScore > lscore) {
                        below += 1;
                        String message = "event notif log: " + name + ", score " + lscore + ", below";
                    } else if (userScore < lscore) {
                        above += 1;
                        String message = "event notif log: " + name + ", score " + lscore + ", above";
                    } else {
                        // on equal scores, whoever reached the score first ranks higher
                        if (lastScoreUpdate < lastUpdate) {
                            below += 1;
                        } else if (lastScoreUpdate > lastUpdate) {
                            above += 1;
                        }
                        String message = "event notif log: " + name + ", score " + lscore + ", same";
                    }
                    extraBuffer += lscore;
                }
            } catch (Exception e) {
                Log.e("TripCross", "event notif log: exception while parsing " +
                        "the response from server");
                e.printStackTrace();
            }
            // Only entries parsed before any failure are in extraBuffer, so a partial response
            // gives a partial group score.
            int totalScore = extraBuffer + userScore;
            int newRank = above + 1;
            Event.leaderboardHashMap = leaderboardHashMap;
            userNewRank = newRank;
            userGroupScore = totalScore;
            Log.e("TripCross", "event notif log: the new rank after sync is: " + newRank +
                    ", old rank is:" + userRank + ", above:" + above + ", below:" + below);
        } else {
            Log.e("TripCross", "event notif log: request failure");
        }
    }
}
