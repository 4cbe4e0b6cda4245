/*
 * Exercises Track against a local tracking server that is started once for the class. Counters
 * reach JS as processNativeTracking scripts, immediate ones go to the server, and a queue stored
 * in local storage is sent in one sync and then emptied. The third test checks the trackCounterCpp
 * filter: it drops engine log noise, stops syncs on a failed response and keeps only the first
 * depth-uniform warning. Each test restarts the game, and the first two reset the server's records
 * so counts begin from a known state.
 */
package in.mellavo.common;

import static in.mellavo.common.ControllerTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.mellavo.GameSpecific;
import in.mellavo.testing.GameStart;
import standin.server.GameServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class TrackTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // GameServerStandIn is shared by every test in the class, which is why the first two tests
        // reset it before they count what it recorded.
        ControllerTest.startStandIn();
    }

    @AfterClass
    public static void stopServer() {
        GameServerStandIn.stop();
    }

    /** A native track reaches JS; an immediate one reaches the tracking server. */
    @Test
    public void nativeTrackReachesJsAndImmediateTrackReachesServer() throws Exception {
        GameServerStandIn.reset();
        GameStart.start();
        Track.trackCounter("level", "end", "map:7", null, "", "", "", null, "");
        // The colon inside "map:7" is written as a dash, so the colon-separated fields of the
        // tracking line stay aligned.
        assertEquals(1, GameStart.jsCalls("trackObj.processNativeTracking(\"level:end:map-7:::::0:\")").size());

        GameSpecific.saveToLocalStorage("trcr_user.json", "{\"refId\":\"r9\",\"name\":\"\",\"email\":\"\",\"gender\":\"\","
                + "\"fbid\":\"\",\"curDevice\":\"\",\"deviceHash\":\"\",\"infoHash\":\"\",\"created\":\"\"}");
        Track.trackCounterImmediate("level", "start", "map7", "", "", "", "", "", "");
        // The send is asynchronous, so await polls until the server has recorded an entry
        // containing the event's fields.
        await(() -> GameServerStandIn.tracked().stream().anyMatch(tr -> tr.contains(":level:start:map7:")));
    }

    /** The queue kept in trcr_native_track.json goes out in one sync; the answer empties it and stamps lastSync. */
    @Test
    public void persistedQueueIsSentAndClearedOnAnswer() throws Exception {
        GameServerStandIn.reset();
        GameStart.start();
        GameSpecific.saveToLocalStorage("trcr_native_track.json",
                "{\"data\":[{\"ev\":\"q1\"},{\"ev\":\"q2\"}],\"lastSync\":0,\"origin\":5}");
        // Clearing the singleton makes Track.get build a new instance, which loads the stored
        // queue instead of reusing the one in memory.
        Track.track = null; // a new process (e.g. an alarm) loads the stored queue
        Track track = Track.get();
        assertEquals(2, track.getNumEntries());
        track.syncTracking();
        // syncTracking returns before the answer arrives; waiting for zero entries ensures the
        // answer was handled before storage is read.
        await(() -> track.getNumEntries() == 0);
        // Both queued events must travel in one request body, in their stored order.
        assertTrue(GameServerStandIn.requests().stream().anyMatch(r -> r.startsWith("tracker.example/tracking/rest")
                && r.contains("[{\"ev\":\"q1\"},{\"ev\":\"q2\"}]")));
        JSONObject saved = new JSONObject(GameSpecific.loadFromLocalStorage("trcr_native_track.json"));
        assertEquals(0, saved.getJSONArray("data").length());
        assertTrue(saved.getLong("lastSync") > 0);
    }

    /** trackCounterCpp drops engine noise, stops syncs on a failed response, and tracks script errors. */
    @Test
    public void cppLogFilter() {
        GameStart.start();
        // uniformError is reset so the first depth-uniform warning in this test counts as the
        // first one seen.
        Track.uniformError = 0;
        int stops = GameStart.jsCalls("utilObj.stopSyncs").size();
        Track.trackCounterCpp("js", "log", "DEBUG:: tick", "", "", "", "", "", "");
        Track.trackCounterCpp("js", "log", "Response failed, error buffer: 404", "", "", "", "", "", "");
        // Neither log line reaches JS: the DEBUG line is dropped, and the failed response triggers
        // exactly one stopSyncs call instead.
        assertEquals(0, GameStart.jsCalls("js:log:").size());
        assertEquals(stops + 1, GameStart.jsCalls("utilObj.stopSyncs").size());

        Track.trackCounterCpp("js", "error", "/data/app/assets/src/game.js:12 TypeError", "", "", "", "", "", "");
        // As the expected text shows, the script path is cut back to its "src/" part and ":12"
        // becomes "-12".
        assertEquals(1, GameStart.jsCalls("js:error:src/game.js-12 TypeError:").size());
        // the first depth-uniform warning is tracked, later ones are dropped
        Track.trackCounterCpp("js", "error", "cocos2d: warning: Uniform not found: depth 1", "", "", "", "", "", "");
        Track.trackCounterCpp("js", "error", "cocos2d: warning: Uniform not found: depth 2", "", "", "", "", "", "");
        assertEquals(1, GameStart.jsCalls("Uniform not found").size());
    }
}
