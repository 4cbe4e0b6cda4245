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

import in.mellavo.testing.GameStart;

@RunWith(RobolectricTestRunner.class)
public class GameSpecificTest {

    /** Java's callbacks reach the engine's evalString once JS has finished its init; earlier ones are dropped. */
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

    /**
     * The state JS keeps in local storage is read through the classes, and Flags writes its own back. (Event,
     * SingleEvent, Quests, ML data, User, Experiment and the runtimes are read in the tests of their jobs.)
     */
    @Test
    public void readsAndWritesTheStateJsKeeps() throws Exception {
        GameStart.start();
        long now = Util.getCurrentTimestamp();
        Cocos2dxLocalStorage.setItem("trcr.json", "{\"cash\":250,\"consecutiveLogins\":3}");
        Cocos2dxLocalStorage.setItem("trcr_native_flags.json", "{\"lastDailyNotif\":111,\"lastSenderNotif\":5,"
                + "\"lastProcessing\":0,\"lastWrite\":0,\"tryReferrer\":\"\",\"lastCpuUsage\":0,\"morningNotifInd\":2,"
                + "\"eveningNotifInd\":0,\"wInfo\":\"\"}");
        Cocos2dxLocalStorage.setItem("wotr_firebase_properties.json", "{\"spender\":{\"value\":\"high\",\"default\":\"low\","
                + "\"expiry\":1,\"ts\":" + (now - 3 * 86400) + "},\"level\":{\"value\":\"9\",\"default\":\"1\",\"expiry\":1,\"ts\":" + now + "}}");

        assertEquals(250, Game.get().getCash());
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
