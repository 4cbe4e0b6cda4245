package in.mellavo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

import in.mellavo.testing.GameStart;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /** What the Firebase / Adjust stand-ins were handed (they only log it). */
    private static List<String> logged(String tag, String part) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).filter(m -> m.contains(part))
                .collect(Collectors.toList());
    }

    /** Firebase events and Crashlytics keys with their values; an incent Adjust event fires once per refid. */
    @Test
    public void eventsKeysAndOnceOnlyAdjustEvent() {
        GameStart.start();
        assertFalse(logged("FirebaseCrashlytics", "setCustomKey device_model=").isEmpty());
        Analytics.levelEnd("12", "Paris", "classic", 300, true);
        assertEquals("setCustomKey level_end=12", logged("FirebaseCrashlytics", "level_end").get(0));
        String event = logged("FirebaseAnalytics", "logEvent level_end").get(0);
        assertTrue(event.contains("level=12") && event.contains("score=300") && event.contains("success=true"));

        Analytics.incentLevelComplete("r1", "g1");
        Analytics.incentLevelComplete("r1", "g1");
        assertEquals(1, logged("Adjust", "event wy2mbk8").size());
        assertTrue(logged("Adjust", "event wy2mbk8").get(0).contains("refid=r1"));
    }

    /** The install event fires once per sync id, and as "logout" for a later sync id. */
    @Test
    public void installEventOncePerSyncIdAndMarksReturningUsers() {
        GameStart.start();
        Analytics.installEvent("r1", "s1");
        Analytics.installEvent("r1", "s1");
        assertEquals(1, logged("Adjust", "event yhf394").size());
        assertTrue(logged("Adjust", "event yhf394").get(0).contains("evty=install"));

        Analytics.installEvent("r1", "s2");
        assertTrue(logged("Adjust", "event yhf394").get(1).contains("evty=logout"));
    }
}
