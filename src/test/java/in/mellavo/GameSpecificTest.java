package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import in.mellavo.common.Experiment;
import in.mellavo.common.PSRuntime;
import in.mellavo.common.User;
import in.mellavo.pspn.Quests;
import in.mellavo.testing.GameStart;

@RunWith(RobolectricTestRunner.class)
public class GameSpecificTest {

    /** J2: Java's callbacks reach the engine's evalString once JS has finished its init; earlier ones are dropped. */
    @Test
    public void callbacksReachJsOnlyAfterItsInit() {
        GameStart.start();
        Util.initJSComplete = false;
        assertFalse(Util.sendJSCallBack("gameObj.tooEarly", "1"));

        Util.initJSComplete();
        assertTrue(GameSpecific.sendCallBack("gameObj.onData", "say \"hi\""));
        assertTrue(GameStart.jsCalls("gameObj.tooEarly").isEmpty());
        List<String> calls = GameStart.jsCalls("gameObj.onData");
        assertEquals("gameObj.onData(\"say \\\"hi\\\"\")", calls.get(calls.size() - 1));
    }

    /** J3: the state JS keeps in local storage is read through the classes, and Flags writes its own back. */
    @Test
    public void readsAndWritesTheStateJsKeeps() throws Exception {
        GameStart.start();
        long now = Util.getCurrentTimestamp();
        Cocos2dxLocalStorage.setItem("trcr.json", "{\"cash\":250,\"consecutiveLogins\":3,\"ansWord\":\"river\"}");
        Cocos2dxLocalStorage.setItem("trcr_native_flags.json", "{\"lastDailyNotif\":111,\"lastSenderNotif\":5,"
                + "\"lastProcessing\":0,\"lastWrite\":0,\"tryReferrer\":\"\",\"lastCpuUsage\":0,\"morningNotifInd\":2,"
                + "\"eveningNotifInd\":0,\"wInfo\":\"\"}");
        Cocos2dxLocalStorage.setItem("events_leaderboard.json", "{\"userRank\":4,\"userPutInLeaderBoard\":true}");
        Cocos2dxLocalStorage.setItem("trcr_single_events_data.json", "{\"jigsawData\":{\"numJigsawPiecesCollected\":12}}");
        Cocos2dxLocalStorage.setItem("notif_trcr_quests.json", "{\"isDailyQuestCompleted\":true,\"dailyQuestUnlockTime\":99}");
        Cocos2dxLocalStorage.setItem("trcr_ml.json", "{\"refId\":\"u-7\",\"daysSinceInstall\":4,\"totalMem\":2048,"
                + "\"lastUpdatedIndex\":0,\"wins\":[1,2]}");
        Cocos2dxLocalStorage.setItem("trcr_user.json", "{\"refId\":\"u-7\",\"name\":\"Ann\",\"email\":\"\",\"gender\":\"\","
                + "\"fbid\":\"\",\"curDevice\":\"d1\",\"deviceHash\":\"h\",\"infoHash\":\"i\",\"created\":\"1\"}");
        Cocos2dxLocalStorage.setItem("trcr_experiments.json", "{\"arr\":[{\"expName\":\"hints\",\"chosenVariant\":\"2\"}]}");
        Cocos2dxLocalStorage.setItem("trcr_runtime.json", "{\"rawRuntime\":{\"psciMaxRv2\":3,\"theme\":\"dark\"}}");
        Cocos2dxLocalStorage.setItem("wotr_firebase_properties.json", "{\"spender\":{\"value\":\"high\",\"default\":\"low\","
                + "\"expiry\":1,\"ts\":" + (now - 3 * 86400) + "},\"level\":{\"value\":\"9\",\"default\":\"1\",\"expiry\":1,\"ts\":" + now + "}}");

        Game game = Game.get();
        assertEquals(250, game.getCash());
        assertEquals("river", game.getAnsWord());
        assertTrue(Event.load());
        assertEquals(4, Event.getUserRank());
        assertTrue(SingleEvent.load());
        assertEquals(12, SingleEvent.getNumJigsawPiecesCollected());
        Quests.setContext(GameSpecific.getActivity());
        assertEquals(99, Quests.get().getDailyQuestUnlockTime());
        assertTrue(MachineLearningData.load());
        assertTrue(MachineLearningData.getMLData().startsWith("u-7^v3^11^4^2048^2:1^"));
        assertEquals("Ann", User.get().getName());
        Experiment.get();
        assertEquals("2", Experiment.getChosenVariant("hints"));
        assertTrue(PSRuntime.load());
        assertEquals(3, PSRuntime.getRawRuntimeInt("psciMaxRv2"));
        assertEquals("dark", WTRuntime.get().getFieldValue("theme"));
        FirebaseRuntime.resetExpiredProperties();
        assertEquals("[\"level\"]", new JSONObject(Cocos2dxLocalStorage.getItem("wotr_firebase_properties.json")).names().toString());

        Flags flags = Flags.get();
        assertEquals(111, flags.getLastDailyNotif());
        flags.setLastDailyNotif(222);
        flags.save("test");
        JSONObject saved = new JSONObject(Cocos2dxLocalStorage.getItem("trcr_native_flags.json"));
        assertEquals(222, saved.getLong("lastDailyNotif"));
        assertEquals(2, saved.getInt("morningNotifInd"));
    }
}
