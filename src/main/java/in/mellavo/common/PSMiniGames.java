/*
 * Builds JSON messages that pair a "route" naming a mini game with an "action", and hands them to
 * FlutterBridge. It also relays calls that come back from Dart to script callbacks through
 * Util.sendJSCallBack or GameSpecific.sendCallBack. Most senders split a colon-separated string
 * and put the parts under fixed keys, while three games take the string raw. handleDartCall is the
 * inbound path: it gathers known fields into one JSONObject and dispatches on the method name.
 * Most builders catch any exception around their puts and still send, so a message can go out
 * holding only the keys placed before the failure.
 */
package in.mellavo.common;

import in.mellavo.GameSpecific;
import in.mellavo.Util;
import in.mellavo.common.flutter.FlutterBridge;

import io.flutter.plugin.common.j;

import org.json.JSONObject;

public class PSMiniGames {
        /**
         * These are game names used as "route" values and compared against caller input. Each
         * *_FOR_CONTENT value, WORD_HUNT_CONTENT, ANAGRAM and GUESS_RIGHT_WORD is the content name
         * that one game maps to in getContentNameFromGameName and initPSContent.
         */
        public static final String TRIVIA                     = "Trivia";
        public static final String TRIVIA_FOR_CONTENT         = "trivia";
        public static final String WORD_SEARCH                = "WordSearch";
        public static final String WORD_SEARCH_FOR_CONTENT    = "word_search";
        public static final String BOGGLE                     = "Boggle";
        public static final String BOGGLE_FOR_CONTENT         = "boggle";
        public static final String LETTER_HUNT                = "LetterHunt";
        public static final String LETTER_RUSH                = "LetterRush";
        public static final String SPELLBINDER                = "SpellBinder";
        public static final String WORD_HUNT                  = "WordHunt";
        public static final String WORD_HUNT_CONTENT          = "word_hunt";
        public static final String PSCONTENT                  = "PSContent";
        /**
         * LB_LITE, SHOW_TOASTER, the three ACTION_ values and UPDATE_USER_VARIANT are "action"
         * values, not routes. The ACTION_ ones are sent only with the LETTER_RUSH route.
         */
        public static final String LB_LITE                    = "lbLite";
        public static final String SHOW_TOASTER               = "showToaster";
        public static final String ACTION_FETCH_REQUEST       = "fetchRequest";
        public static final String ACTION_REFRESH_REQUEST     = "refreshRequest";
        public static final String ACTION_SYNC_USER_SCORE     = "syncUserScore";
        public static final String UPDATE_USER_VARIANT        = "updateUserVariant";
        public static final String ANAGRAM                    = "anagram";
        public static final String GUESS_RIGHT_WORD           = "guess_right_word";

        /**
         * Sends an "open" message for one game. For LETTER_HUNT, SPELLBINDER and WORD_HUNT the
         * whole data string goes under "info". Every other game needs five colon-separated parts:
         * for example "3:500:e1:city:home" gives currentTickets 3, endTimeStamp 500, miniEventID
         * "e1", puzzleTheme "city" and screenName "home".
         */
        public static void playGame (String gameName, String data) {
                Util.logD ("PSMiniGames", "control reached on Native side and calling playGame " + gameName + data);
                JSONObject gameJson = new JSONObject();
                String[] gameData = data.split(":");
                try {
                        gameJson.put("route", gameName);
                        gameJson.put("action", "open");
                        if(gameName.equals(LETTER_HUNT) || gameName.equals(SPELLBINDER) || gameName.equals(WORD_HUNT)){
                                gameJson.put("info", data);
                        } else{
                                // Both numbers pass through Integer.parseInt, so a decimal,
                                // non-numeric or out-of-int-range part throws. The message then
                                // keeps route and action, plus currentTickets if only the second
                                // part failed; missing parts end the puts the same way.
                                gameJson.put("currentTickets", Integer.parseInt(gameData[0]));
                                gameJson.put("endTimeStamp", Integer.parseInt(gameData[1]));
                                gameJson.put("miniEventID", gameData[2]);
                                gameJson.put("puzzleTheme", gameData[3]);
                                gameJson.put("screenName", gameData[4]);
                        }
                } catch (Exception ex) {
                }

                // The banner flag starts from PSAds and is forced off for LETTER_HUNT only.
                // SPELLBINDER and WORD_HUNT keep the PSAds value.
                boolean showFlutterBanner = PSAds.getShouldShowFlutterBanner();
                if(gameName.equals(LETTER_HUNT)){
                        showFlutterBanner = false;
                }

                // The banner position is set before the open message goes out; no other sender
                // here sets it.
                setFlutterBannerPosition(gameName);
                FlutterBridge.sendDataToFlutterModule(gameJson.toString(), true, false, showFlutterBanner);
        }

        /**
         * TRIVIA, LETTER_RUSH, WORD_SEARCH and BOGGLE pass true. SPELLBINDER, WORD_HUNT,
         * LETTER_HUNT and any unlisted name pass false.
         */
        public static void setFlutterBannerPosition(String gameName) {
                boolean isBannerAtTop = false;
                switch (gameName) {
                        case TRIVIA:
                        case LETTER_RUSH:
                        case WORD_SEARCH:
                        case BOGGLE:
                                isBannerAtTop = true;
                                break;
                        case SPELLBINDER:
                        case WORD_HUNT:
                        case LETTER_HUNT:
                                break;
                }
                FlutterBridge.setFlutterBannerPositionTop(isBannerAtTop);
        }

        /**
         * Forwards an already built message unchanged; the caller supplies its route and action.
         */
        public static void passMinigamesDataToFlutter (String data, boolean showFlutterBanner) {
                FlutterBridge.sendDataToFlutterModule(data, showFlutterBanner);
        }

        /**
         * Sends one "init" message per colon-separated name, in order, so "Trivia:Boggle" sends
         * two. An empty string splits into one empty name, giving a single message with an empty
         * route.
         */
        public static void initMiniGames (String data) {
                String[] gameData = data.split(":");
                for(int i = 0; i < gameData.length; i++) {
                        String gameName = gameData[i];
                        JSONObject gameJson = new JSONObject();
                        try {
                                gameJson.put("route", gameName);
                                gameJson.put("action", "init");
                        } catch (Exception ex) {
                        }
                        FlutterBridge.sendDataToFlutterModule(gameJson.toString(), false);
                }
        }

        /**
         * The config string is forwarded unparsed under "config". Because the send sits inside the
         * try, any exception skips the send entirely.
         */
        public static void initLetterHunt (String config) {
                try {
                        JSONObject letterHuntJson = new JSONObject();
                        letterHuntJson.put("route", LETTER_HUNT);
                        letterHuntJson.put("action", "init");
                        letterHuntJson.put("config", config);
                        FlutterBridge.sendDataToFlutterModule(letterHuntJson.toString(), false, true);
                } catch(Exception e) {
                }
        }

        /**
         * Builds one "init" message for the PSCONTENT route, with a key set to 1 for each
         * requested game under its content name. For example, "Trivia:LetterRush:LetterHunt"
         * yields keys trivia, anagram and LetterHunt, since unmapped names pass through unchanged.
         * Repeated names collapse into one key.
         */
        public static void initPSContent (String data) {
                String[] gameData = data.split(":");
                JSONObject gameJson = new JSONObject();
                try {
                        gameJson.put("route", PSCONTENT);
                        gameJson.put("action", "init");

                        // get filterd game name
                        for (int i = 0; i < gameData.length; i++) {
                                String gameName = gameData[i];
                                // This chain matches getContentNameFromGameName case for case;
                                // keep the two mappings in step.
                                if (gameName.equals(TRIVIA)) {
                                        gameName = TRIVIA_FOR_CONTENT;
                                } else if (gameName.equals(BOGGLE)) {
                                        gameName = BOGGLE_FOR_CONTENT;
                                } else if (gameName.equals(LETTER_RUSH)) {
                                        gameName = ANAGRAM;
                                } else if (gameName.equals(WORD_SEARCH)) {
                                        gameName = WORD_SEARCH_FOR_CONTENT;
                                } else if (gameName.equals(WORD_HUNT)) {
                                        gameName = WORD_HUNT_CONTENT;
                                } else if (gameName.equals(SPELLBINDER)) {
                                        gameName = GUESS_RIGHT_WORD;
                                }
                                gameJson.put(gameName, 1);
                        }
                } catch (Exception ex) {
                }
                FlutterBridge.sendDataToFlutterModule(gameJson.toString(), false, true);
        }

        /**
         * Each of these wrappers calls a named psMiniGamesObj function through
         * Util.sendJSCallBack, passing an empty string when there is no payload.
         */
        public static void onPlayAnotherAction() {
                Util.sendJSCallBack("psMiniGamesObj.onPlayAnotherAction", "");
        }

        public static void startRewardedVideo(String placementName) {
                Util.sendJSCallBack("psMiniGamesObj.startRewardedVideo", placementName);
        }

        /**
         * payload is the object handleDartCall built from the Dart call, sent in its string form.
         */
        public static void handleMiniGamesData(JSONObject payload) {
                Util.sendJSCallBack("psMiniGamesObj.handleMiniGamesData", payload.toString());
        }

        public static void playInterstitial() {
                Util.sendJSCallBack("psMiniGamesObj.playInterstitial", "");
        }

         /**
          * Doubles every backslash before forwarding, so the text a\b becomes a\\b. An exception
          * from the callback is logged here and does not reach handleDartCall.
          */
         public static void respHandler(String resp) {
            String newResp = resp.replace("\\", "\\\\");
            Util.logD("PSMiniGames", "control reached on Native side and calling respHandler " + newResp);
            try {
                Util.sendJSCallBack("psMiniGamesObj.respHandler", newResp);
            } catch (Exception err) {
                Util.logD("PSMiniGames", "control reached on Native side and calling respHandler catch " + err.toString());
            }
        }

        public static void initComplete(String miniGameName) {
                Util.sendJSCallBack("psMiniGamesObj.miniGameInitComplete", miniGameName);
        }

        /**
         * Sends a "config" message. LETTER_HUNT, SPELLBINDER and WORD_HUNT get data raw under
         * "config". Other games need five parts: "tier-2:Cup:50:30:5" gives ticketsRequiredToPlay
         * 2 (the number after the first dash), tournamentName "Cup", coinsRequiredToPlay 50,
         * eventTime 30 and ftuePlayDelay 5. A bad or missing part ends the puts, and the partial
         * message is still sent.
         */
        public static void configData (String gameName, String data) {
                Util.logD ("PSMiniGames", "control reached on Native side and calling configData " + data);
                JSONObject gameJson = new JSONObject();
                String[] gameData = data.split(":");
                try {
                        gameJson.put("route", gameName);
                        gameJson.put("action", "config");

                        if(gameName.equals(LETTER_HUNT) || gameName.equals(SPELLBINDER) || gameName.equals(WORD_HUNT)){
                                gameJson.put("config", data);
                        } else{
                                gameJson.put("ticketsRequiredToPlay", getRequiredTicketCount(gameData[0]));
                                gameJson.put("tournamentName", gameData[1]);
                                gameJson.put("coinsRequiredToPlay", Integer.parseInt(gameData[2]));
                                gameJson.put("eventTime", Integer.parseInt(gameData[3]));
                                gameJson.put("ftuePlayDelay", Integer.parseInt(gameData[4]));
                        }
                } catch (Exception ex) {
                }
                FlutterBridge.sendDataToFlutterModule(gameJson.toString(), false, true);
        }

        public static void closeGame(JSONObject payload) {
                Util.sendJSCallBack("psMiniGamesObj.closeGame", payload.toString());
        }

        /**
         * Expects "route:icon:coins" and takes the route from the data itself. For example,
         * "Boggle:4:120" sends icon 4 and curCoins 120. With no colon, reading gameData[1] throws
         * and only route and action go out.
         */
        public static void sendIconForOutro (String data) {
                Util.logD ("PSMiniGames", "control reached on Native side and calling sendIconForOutro " + data);
                String[] gameData = data.split(":");
                JSONObject gameJson = new JSONObject();
                try {
                        gameJson.put("route", gameData[0]);
                        gameJson.put("action", "update_data");
                        gameJson.put("icon", Integer.parseInt(gameData[1]));
                        gameJson.put("curCoins", Integer.parseInt(gameData[2]));
                } catch (Exception ex) {
                }
                FlutterBridge.sendDataToFlutterModule(gameJson.toString(), false);
        }

        /**
         * Expects "route:flag". Boolean.parseBoolean is true only for "true" in any letter case,
         * so "Boggle:yes" sends false. A missing flag leaves isVideoAvailable out of the message.
         */
        public static void updateVideoAvailableStatus (String data) {
                Util.logD ("PSMiniGames", "control reached on Native side and calling updateVideoAvailableStatus " + data);
                String[] gameData = data.split(":");
                JSONObject gameJson = new JSONObject();
                try {
                        gameJson.put("route", gameData[0]);
                        gameJson.put("action", "update_data");
                        gameJson.put("isVideoAvailable", Boolean.parseBoolean(gameData[1]));
                } catch (Exception ex) {
                }
                FlutterBridge.sendDataToFlutterModule(gameJson.toString(), false);
        }

        /**
         * This method and the next put data under "data" as an unparsed string and take the route
         * from the caller.
         */
        public static void checkAndShowLBLiteOnFlutter(String route, String data) {
                Util.logD ("PSMiniGames", "control reached on Native side and checkAndShowLBLiteOnFlutter" + data);
                JSONObject gameJson = new JSONObject();
                try {
                        gameJson.put("route", route);
                        gameJson.put("action", LB_LITE);
                        gameJson.put("data", data);
                } catch (Exception ex) {
                }
                FlutterBridge.sendDataToFlutterModule(gameJson.toString(), false);
        }

        public static void showTicketGrantToasterOnFlutter(String route, String data) {
                Util.logD ("PSMiniGames", "control reached on Native side and showTicketGrantToasterOnFlutter" + data);
                JSONObject gameJson = new JSONObject();
                try {
                        gameJson.put("route", route);
                        gameJson.put("action", SHOW_TOASTER);
                        gameJson.put("data", data);
                } catch (Exception ex) {
                }
                FlutterBridge.sendDataToFlutterModule(gameJson.toString(), false);
        }

        /**
         * All three request senders use the LETTER_RUSH route whatever the caller, and send
         * isStaging as a JSON boolean beside the unparsed data.
         */
        public static void sendRequestDataToFlutterForFetch(String data, boolean isStaging) {
                Util.logD ("PSMiniGames", "control reached on Native side and sendRequestDataToFlutterForFetch" + data);
                JSONObject gameJson = new JSONObject();
                try {
                        gameJson.put("route", LETTER_RUSH);
                        gameJson.put("action", ACTION_FETCH_REQUEST);
                        gameJson.put("data", data);
                        gameJson.put("isStaging", isStaging);
                } catch (Exception ex) {
                }
                FlutterBridge.sendDataToFlutterModule(gameJson.toString(), false);
        }

        /**
         * A null refreshEndPoint leaves the key out, since JSONObject.put with a null value
         * removes the mapping.
         */
        public static void sendRequestDataToFlutterForRefresh(String data, String refreshEndPoint, boolean isStaging) {
                Util.logD ("PSMiniGames", "control reached on Native side and sendRequestDataToFlutterForRefresh" + data);
                JSONObject gameJson = new JSONObject();
                try {
                        gameJson.put("route", LETTER_RUSH);
                        gameJson.put("action", ACTION_REFRESH_REQUEST);
                        gameJson.put("data", data);
                        gameJson.put("refreshEndPoint", refreshEndPoint);
                        gameJson.put("isStaging", isStaging);
                } catch (Exception ex) {
                }
                FlutterBridge.sendDataToFlutterModule(gameJson.toString(), false);
        }

        public static void sendRequestDataToFlutterForSyncScore(String data, boolean isStaging) {
                JSONObject gameJson = new JSONObject();
                try {
                        gameJson.put("route", LETTER_RUSH);
                        gameJson.put("action", ACTION_SYNC_USER_SCORE);
                        gameJson.put("data", data);
                        gameJson.put("isStaging", isStaging);
                } catch (Exception ex) {
                }
                FlutterBridge.sendDataToFlutterModule(gameJson.toString(), false);
        }

        /**
         * Only the first colon-separated part is read, so "true:extra" still enables. Any text
         * other than "true" (ignoring case) sends false.
         */
        public static void updatePlayAnotherStatus (String gameName, String data) {
                JSONObject gameJson = new JSONObject();
                String[] gameData = data.split(":");
                try {
                        gameJson.put("route", gameName);
                        gameJson.put("action", "updatePlayAnotherStatus");
                        gameJson.put("enablePlayAnother", Boolean.parseBoolean(gameData[0]));
                } catch (Exception ex) {
                }
                FlutterBridge.sendDataToFlutterModule(gameJson.toString(), false);
        }

        /**
         * Both reward notifications carry only route and action, with the route taken from
         * miniGameName.
         */
        public static void onRewardVideoComplete (String miniGameName) {
                JSONObject gameJson = new JSONObject();
                try {
                        gameJson.put("route", miniGameName);
                        gameJson.put("action", "onreward_complete");
                } catch (Exception ex) {
                }
                FlutterBridge.sendDataToFlutterModule(gameJson.toString(), false);
        }

        public static void onRewardVideoClose (String miniGameName) {
                JSONObject gameJson = new JSONObject();
                try {
                        gameJson.put("route", miniGameName);
                        gameJson.put("action", "onreward_close");
                } catch (Exception ex) {
                }
                FlutterBridge.sendDataToFlutterModule(gameJson.toString(), false);
        }

        /**
         * Returns the integer after the first dash: "tier-2" gives 2 and "a-7-9" gives 7. With no
         * dash, index 1 is out of range and the exception goes to the caller; configData catches
         * it.
         */
        public static int getRequiredTicketCount(String s) {
                String[] stringArray = s.split("-");
                return Integer.parseInt(stringArray[1]);
        }

        /**
         * Handles calls arriving from Dart. It first copies any of fourteen listed fields into
         * resp, then switches on the string cast from methodCall.a("a"). Payload cases receive
         * resp, while startRewardedVideo, video_availability, respHandler and initComplete read
         * their own single argument. Unlisted names do nothing.
         */
        public static boolean handleDartCall (j methodCall) {
                //get the method
                String methodName = (String) methodCall.a("a");
                //now check all the possibilities
                JSONObject resp = new JSONObject();
                // All puts share one try. If one throws, the fields already put stay, the later
                // ones are skipped, and dispatch still runs. A field whose check is false is
                // absent from resp, not null.
                try {
                        if (methodCall.c("eventType"))resp.put("eventType", methodCall.a("eventType"));
                        if (methodCall.c("ticketsLeft"))resp.put("ticketsLeft", methodCall.a("ticketsLeft"));
                        if (methodCall.c("score"))resp.put("score", methodCall.a("score"));
                        if (methodCall.c("wordsSolved"))resp.put("wordsSolved", methodCall.a("wordsSolved"));
                        if (methodCall.c("longestWordFound"))resp.put("longestWordFound", methodCall.a("longestWordFound"));

                        if (methodCall.c("invalidWordsCount"))resp.put("invalidWordsCount", methodCall.a("invalidWordsCount"));
                        if (methodCall.c("objectIndex"))resp.put("objectIndex", methodCall.a("objectIndex"));
                        if (methodCall.c("objectsRevealedInSceneCount"))resp.put("objectsRevealedInSceneCount", methodCall.a("objectsRevealedInSceneCount"));
                        if (methodCall.c("objectsRevealedInStageCount"))resp.put("objectsRevealedInStageCount", methodCall.a("objectsRevealedInStageCount"));
                        if (methodCall.c("gameOver"))resp.put("gameOver", methodCall.a("gameOver"));
                        if (methodCall.c("gameCompleted"))resp.put("gameCompleted", methodCall.a("gameCompleted"));

                        if (methodCall.c("puzzlesPlayed"))resp.put("puzzlesPlayed", methodCall.a("puzzlesPlayed"));
                        if (methodCall.c("contentVariant"))resp.put("contentVariant", methodCall.a("contentVariant"));
                        if (methodCall.c("puzzlesSuccessfullyCompletedInLifetime"))resp.put("puzzlesSuccessfullyCompletedInLifetime", methodCall.a("puzzlesSuccessfullyCompletedInLifetime"));
                } catch (Exception e) {
                }
                // The same resp goes to every payload-forwarding case, so each receives all
                // collected fields whether or not they concern it.
                switch (methodName) {
                        case "handleMiniGamesData":
                                PSMiniGames.handleMiniGamesData(resp);
                                break;

                        // The two letter-hunt events go through GameSpecific.sendCallBack rather
                        // than Util.sendJSCallBack, carrying resp as a JSON string.
                        case "assetsDownloaded":
                                GameSpecific.sendCallBack("psMiniGamesObj.letterHuntAssetsDownloaded", resp.toString());
                                break;

                        case "objectRevealed":
                                GameSpecific.sendCallBack("psMiniGamesObj.letterHuntObjectRevealed", resp.toString());
                                break;
                        case "closeGame":
                                PSMiniGames.closeGame(resp);
                                break;
                        case "firePuzzleClearAdjustEvent":
                                GameSpecific.sendCallBack("minigamesCommonObj.sendSpellBinderPuzzleCompleteAdjustEvent", resp.toString());
                                break;
                        case "startRewardedVideo":
                                PSMiniGames.startRewardedVideo((String) methodCall.a("placementName"));
                                break;
                        case "playInterstitial":
                                PSMiniGames.playInterstitial();
                                break;
                        case "onPlayAnotherAction":
                                PSMiniGames.onPlayAnotherAction();
                                break;
                        case "video_availability":
                                // Sends the raw eventType argument instead of resp, so the
                                // callback gets a plain string, not JSON.
                                GameSpecific.sendCallBack("minigamesCommonObj.updateVideoAvailableStatus", (String) methodCall.a("eventType"));
                                break;
                        case "contentAllocationDone":
                                PSMiniGames.updateContentAllocation(resp);
                                break;
                        case "updatePSContentCheckAndDownloadStatus":
                                PSMiniGames.updatePSContentCheckAndDownloadStatus();
                                break;
                        case "respHandler":
                            PSMiniGames.respHandler((String) methodCall.a("resp"));
                            break;
                        case "initComplete":
                            PSMiniGames.initComplete((String) methodCall.a("gameName"));
                            break;
                }

                // Returns true for every method name, listed or not.
                return true;
        }

        public static void updateContentAllocation(JSONObject payload) {
                Util.sendJSCallBack("psMiniGamesObj.updateContentAllocation", payload.toString());
        }

        public static void updatePSContentCheckAndDownloadStatus() {
                Util.sendJSCallBack("psMiniGamesObj.updatePSContentCheckAndDownloadStatus", "");
        }

        /**
         * Sends the same updatedUserVariant value to each colon-separated route, one message per
         * name. For example, ("Trivia:Boggle", 2) sends two messages, each carrying 2.
         */
        public static void updateUserVariant (String data, int userContentVariant) {
                Util.logD ("PSMiniGames", "control reached on Native side and calling updateUserVariant " + userContentVariant);
                String[] gameData = data.split(":");
                for(int i = 0; i < gameData.length; i++) {
                        String gameName = gameData[i];
                        JSONObject gameJson = new JSONObject();
                        try {
                                gameJson.put("route", gameName);
                                gameJson.put("action", UPDATE_USER_VARIANT);
                                gameJson.put("updatedUserVariant", userContentVariant);
                        } catch (Exception ex) {
                        }
                        FlutterBridge.sendDataToFlutterModule(gameJson.toString(), false);
                }
        }

        /**
         * Maps a game name to its content name, for example LetterRush to anagram and SpellBinder
         * to guess_right_word. LETTER_HUNT and any unlisted name come back unchanged.
         */
        public static String getContentNameFromGameName(String gameName) {
                switch (gameName) {
                        case TRIVIA:
                                gameName = TRIVIA_FOR_CONTENT;
                                break;
                        case BOGGLE:
                                gameName = BOGGLE_FOR_CONTENT;
                                break;
                        case LETTER_RUSH:
                                gameName = ANAGRAM;
                                break;
                        case WORD_SEARCH:
                                gameName = WORD_SEARCH_FOR_CONTENT;
                                break;
                        case WORD_HUNT:
                                gameName = WORD_HUNT_CONTENT;
                                break;
                        case SPELLBINDER:
                                gameName = GUESS_RIGHT_WORD;
                                break;
                }
                return gameName;
        }
}
