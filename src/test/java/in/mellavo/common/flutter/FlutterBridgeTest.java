/*
 * Tests FlutterBridge, the one method channel between the game and the Flutter module. Game-side
 * calls are checked by reading the channel's sent list, where each entry is a SEND_METHOD call
 * carrying a JSON string with a route and an action. Dart-side calls are simulated with
 * channel.deliver on a route name, and their effect shows up either as scripts sent to the game's
 * JS or as the reply value. Screens are opened by taking the intent the game started and building
 * FlutterViewActivity from it. Some game messages are held back until the module answers
 * configInitSuccess.
 */
package in.mellavo.common.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import in.mellavo.common.DailyCelebration;
import in.mellavo.common.PSContacts;
import in.mellavo.common.PSMiniGames;
import in.mellavo.common.PSUtil;
import in.mellavo.common.User;
import in.mellavo.testing.GameStart;
import io.flutter.plugin.common.j;
import io.flutter.plugin.common.k;

@RunWith(RobolectricTestRunner.class)
public class FlutterBridgeTest {

    /** The game opens the Flutter screen on the shared engine; each module call reaches its handler by route. */
    @Test
    public void screenRunsOnTheSharedEngineAndDartCallsReachTheirHandlers() throws Exception {
        AppActivity game = GameStart.start();
        k channel = channel();
        // Recording the size first lets sentSince look only at messages caused by this test's
        // calls.
        int before = channel.sent.size();

        PSMiniGames.playGame(PSMiniGames.TRIVIA, "3:600:ev1:space:home");
        // The ticket count 3 is the first field of "3:600:ev1:space:home", and the open message
        // carries it as currentTickets.
        openScreen(game);
        JSONObject open = new JSONObject(sentSince(channel, before).get(0));
        assertEquals("Trivia", open.getString("route"));
        assertEquals("open", open.getString("action"));
        assertEquals(3, open.getInt("currentTickets"));
        // Opening the screen also sends onResume on the psUtil route and calls flutterAppResume in
        // JS.
        assertTrue(sentSince(channel, before).contains("{\"route\":\"psUtil\",\"action\":\"onResume\"}"));
        assertFalse(GameStart.jsCalls("psUtilObj.flutterAppResume").isEmpty());

        // deliver returns the reply the handler gave, here the device model string.
        assertEquals(Build.MODEL, channel.deliver("psUtil", args("a", "getDeviceModel")).value);
        assertEquals(true, channel.deliver("Trivia", args("a", "startRewardedVideo", "placementName", "trivia_rv")).value);
        assertTrue(GameStart.jsCalls("psMiniGamesObj.startRewardedVideo(\"trivia_rv\")").size() > 0);
        channel.deliver("minigamesArcade", args("a", "minigame_active", "isActive", true));
        // The action key "a" is left out of the JSON handed to JS.
        assertTrue(GameStart.jsCalls("minigamesArcadeObj.markMinigameActive(\"{\\\"isActive\\\":true}\")").size() > 0);
        channel.deliver("mediation", args("a", "updateMediationConsentStatus", "optedOut", "true", "optReason", "ccpa"));
        // optedOut "true" and the reason "ccpa" are joined as "1:ccpa".
        assertTrue(GameStart.jsCalls("psPrivacyObj.updateUserChosenConsentStatusToGame(\"1:ccpa\")").size() > 0);
        // The PSXpromoAds route reads its action from "method" rather than "a".
        channel.deliver("PSXpromoAds", args("method", "closeRewardedVideo"));
        assertTrue(GameStart.jsCalls("psXpromoAdsObj.rewardedVideoClosed").size() > 0);
        // A route with no handler gets a not-implemented reply.
        assertTrue(channel.deliver("noSuchRoute", args()).notImplemented);
    }

    /** Mini games, daily celebration, contacts, privacy, help centre and config, and their answers. */
    @Test
    public void flutterFeaturesReachTheModuleAndAnswerTheGame() throws Exception {
        GameStart.start();
        // The user record is saved and initConfigDone cleared before a restart, so the config
        // message is built again with this refId as "pi".
        Cocos2dxLocalStorage.setItem("trcr_user.json", "{\"refId\":\"u7\",\"name\":\"Ann\",\"email\":\"a@b.c\",\"gender\":\"f\","
                + "\"fbid\":\"\",\"curDevice\":\"d\",\"deviceHash\":\"h\",\"infoHash\":\"i\",\"created\":\"100\"}");
        PSUtil.initConfigDone = false;
        AppActivity game = GameStart.start();
        k channel = channel();
        JSONObject config = new JSONObject(last(channel, "\"route\":\"config\""));
        assertEquals("u7", config.getString("pi"));

        int before = channel.sent.size();
        PSContacts.syncPsFriends();
        User.showPrivacy("blue", "settings", "tr", "US", "0", "gdpr");
        // Nothing is sent and no screen is started until the module reports configInitSuccess; the
        // contacts sync and the privacy screen follow after it.
        assertEquals(before, channel.sent.size());
        assertNull(shadowOf(game).getNextStartedActivity());
        // The handler answers configInitSuccess with the string "true", not a boolean.
        assertEquals("true", channel.deliver("psUtil", args("a", "configInitSuccess")).value);
        assertTrue(sentSince(channel, before).contains("{\"route\":\"contacts\",\"action\":\"s\"}"));
        openScreen(game);
        assertEquals("gdpr", new JSONObject(last(channel, "\"route\":\"privacy\"")).getString("law"));

        PSUtil.contactUs("Bug", "a@b.c", "", "7", "payer", "12");
        openScreen(game);
        // The expected "p" value joins "PuzzlesSolved" and the last argument 12 with "^".
        assertEquals("PuzzlesSolved^12", new JSONObject(last(channel, "\"route\":\"helpCenter\"")).getString("p"));
        DailyCelebration.openDailyCelebration("day3");
        openScreen(game);
        assertEquals("day3", new JSONObject(last(channel, "\"route\":\"dc\"")).getString("c"));

        channel.deliver("dc", args("a", "grantRewards", "r", "50"));
        assertTrue(GameStart.jsCalls("dailyCelebrationObj.grantRewardsCallback(\"{\\\"r\\\":\\\"50\\\"}\")").size() > 0);
        // The contacts and data_privacy routes take a plain payload instead of an args map and
        // forward it to JS as a string.
        channel.deliver("contacts", "[\"u8\"]");
        assertTrue(GameStart.jsCalls("psContactsObj.updateFriendsMap(\"[\\\"u8\\\"]\")").size() > 0);
        channel.deliver("data_privacy", "deleted");
        assertTrue(GameStart.jsCalls("psPrivacyObj.updateUserPrivacyDataFromDart(\"deleted\")").size() > 0);
        channel.deliver("LetterHunt", args("a", "objectRevealed", "objectIndex", 2, "other", 1));
        // Only objectIndex reaches JS; the extra "other" key is dropped.
        assertTrue(GameStart.jsCalls("psMiniGamesObj.letterHuntObjectRevealed(\"{\\\"objectIndex\\\":2}\")").size() > 0);
    }

    /** Rules: the mini games' message layouts, and unknown Dart actions. */
    @Test
    public void miniGameMessagesFollowTheirLayoutAndUnknownActionsAreRefused() throws Exception {
        GameStart.start();
        k channel = channel();
        channel.deliver("psUtil", args("a", "configInitSuccess"));
        int before = channel.sent.size();
        // The BOGGLE config "t-5:Cup:100:x:2" yields only three fields: the ticket count 5 with
        // its "t-" prefix removed, then "Cup" and 100.
        PSMiniGames.configData(PSMiniGames.BOGGLE, "t-5:Cup:100:x:2");
        PSMiniGames.configData(PSMiniGames.WORD_HUNT, "a:b");
        // Each listed name becomes a flag set to 1, with Trivia sent as "trivia" and LetterRush as
        // "anagram".
        PSMiniGames.initPSContent("Trivia:LetterRush:LetterHunt");
        List<String> out = sentSince(channel, before);
        assertEquals("{\"route\":\"Boggle\",\"action\":\"config\",\"ticketsRequiredToPlay\":5,\"tournamentName\":\"Cup\","
                + "\"coinsRequiredToPlay\":100}", out.get(0));
        assertEquals("a:b", new JSONObject(out.get(1)).getString("config"));
        JSONObject content = new JSONObject(out.get(2));
        assertEquals(1, content.getInt("trivia"));
        assertEquals(1, content.getInt("anagram"));
        assertEquals(1, content.getInt("LetterHunt"));

        // The escaped newline in resp is escaped once more when placed inside the JS string.
        channel.deliver("WordSearch", args("a", "respHandler", "resp", "a\\nb"));
        assertTrue(GameStart.jsCalls("psMiniGamesObj.respHandler(\"a\\\\nb\")").size() > 0);
        // Unknown actions on dc, and a mediation call with no action, are refused as not
        // implemented, whereas psUtil answers an unknown action with null.
        assertTrue(channel.deliver("dc", args("a", "nope")).notImplemented);
        assertTrue(channel.deliver("mediation", args()).notImplemented);
        k.Reply unknown = channel.deliver("psUtil", args("a", "nope"));
        assertTrue(unknown.answered);
        assertNull(unknown.value);
    }

    /**
     * Returns the channel of the shared engine held in FlutterBridge.flutterEngine; every helper
     * here reads and delivers through it.
     */
    public static k channel() {
        return FlutterBridge.flutterEngine.getDartExecutor().getChannel(FlutterBridge.CHANNEL_NAME);
    }

    // Launches the Flutter screen the game asked the OS for.
    private static void openScreen(AppActivity game) {
        // getNextStartedActivity takes the next intent the game started, which must target
        // FlutterViewActivity or the assertion fails.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(FlutterViewActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(FlutterViewActivity.class, intent).setup();
    }

    /**
     * Collects the payloads sent from index from onward, and fails if any call used a method other
     * than SEND_METHOD.
     */
    private static List<String> sentSince(k channel, int from) {
        List<String> data = new ArrayList<>();
        for (j call : channel.sent.subList(from, channel.sent.size())) {
            assertEquals(FlutterBridge.SEND_METHOD, call.a);
            data.add((String) call.b);
        }
        return data;
    }

    /**
     * Searches from the newest message backwards and returns the latest one containing part, or
     * fails the test.
     */
    private static String last(k channel, String part) {
        List<String> all = sentSince(channel, 0);
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).contains(part)) return all.get(i);
        }
        throw new AssertionError("not sent: " + part);
    }

    /**
     * Builds a map from alternating keys and values; an odd count throws
     * ArrayIndexOutOfBoundsException, and a repeated key keeps its last value.
     */
    public static Map<String, Object> args(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }
}
