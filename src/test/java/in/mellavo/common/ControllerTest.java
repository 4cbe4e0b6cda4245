package in.mellavo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.BindException;
import java.util.function.BooleanSupplier;

import in.mellavo.Event;
import in.mellavo.GameSpecific;
import in.mellavo.MachineLearningData;
import in.mellavo.testing.GameStart;
import standin.server.GameServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class ControllerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        startStandIn();
    }

    @AfterClass
    public static void stopServer() {
        GameServerStandIn.stop();
    }

    /** Another test run may hold the ports for a moment: retry the bind. */
    public static void startStandIn() throws Exception {
        for (int i = 0; ; i++) {
            try {
                GameServerStandIn.start();
                return;
            } catch (BindException e) {
                GameServerStandIn.stop();
                if (i == 300) throw e;
                Thread.sleep(200);
            }
        }
    }

    /** Runs the main looper until the condition holds (server answers come from Volley's threads). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            GameStart.idle(0);
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Server time from the ping, an event leaderboard refresh and ML data, all through Controller. */
    @Test
    public void serverTimeLeaderboardAndMlDataSync() throws Exception {
        GameServerStandIn.reset();
        GameStart.start();
        // The program pings on resume; from the answer on, server time runs with the elapsed clock
        // (device time would not move while the fake clock runs).
        await(() -> {
            long before = PSUtil.getCurrentServerTime();
            GameStart.idle(100);
            return PSUtil.getCurrentServerTime() - before == 100;
        });

        GameServerStandIn.putScore("events", "p1", 80);
        GameServerStandIn.putScore("events", "p2", 30);
        GameSpecific.saveToLocalStorage("events_leaderboard.json",
                "{\"dataForSync\":\"{\\\"eventId\\\":7}\",\"score\":50,\"userRank\":3,\"tournamentVariant\":1}");
        Event.refreshLeaderboard();
        await(() -> Event.getLeaderboardHashMap() != null && Event.getLeaderboardHashMap().containsKey("p1"));
        assertEquals(2, Event.getUserNewRank());
        // This build is not a staging build (its version code is even): the refresh goes to production.
        assertTrue(GameServerStandIn.requests().stream().anyMatch(r -> r.startsWith("prod.game-api.example/jam/rest ")));

        GameSpecific.saveToLocalStorage("trcr_ml.json",
                "{\"refId\":\"r7\",\"daysSinceInstall\":3,\"totalMem\":2048,\"lastUpdatedIndex\":1,\"coins\":[5,9]}");
        MachineLearningData.syncMLData();
        await(() -> GameServerStandIn.mlData().containsKey("r7"));
        assertEquals("r7^v3^11^3^2048^5:9^^^^^^^^^^", GameServerStandIn.mlData().get("r7"));
    }

    /** Leagues (variant 2, read from the stored event data): equal scores rank by who got there first. */
    @Test
    public void leaguesRankSettlesTiesByUpdateTimeAndSumsTheGroup() throws Exception {
        GameServerStandIn.reset();
        GameStart.start();
        GameServerStandIn.putScore("leagues", "p1", 60);
        GameServerStandIn.putScore("leagues", "p2", 40);
        GameServerStandIn.putScore("leagues", "p3", 10);
        GameSpecific.saveToLocalStorage("events_leaderboard.json", "{\"dataForSyncLeagues\":\"{\\\"leagueId\\\":2}\","
                + "\"score\":40,\"lastScoreUpdate\":100,\"tournamentVariant\":2}");
        Event.refreshLeaderboard();
        await(() -> Event.getUserGroupScore() == 150);
        // p2 reached 40 after the user (update time 100): only p1 ranks above
        assertEquals(2, Event.getUserNewRank());
    }
}
