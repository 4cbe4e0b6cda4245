/*
 * Checks that install-referrer data becomes Firebase install events and JS tracking calls. One
 * test feeds a referrer through a system property at start, waits for the delayed tracking, and
 * sends an install broadcast; the other passes an encoded referrer straight to handleReferrer.
 */
package in.mellavo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.installreferrer.api.ReferrerDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

import in.mellavo.testing.GameStart;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {

    /** The Play Store's referrer is read at the first start, tracked once, and install broadcasts are handed on. */
    @Test
    public void referrerIsTrackedOnceAndInstallBroadcastHandedOn() throws Exception {
        // The game reads its Play Store referrer from this property at start; the finally block
        // clears it so later starts see none.
        System.setProperty("install.referrer", "utm_source=fb&utm_medium=cpc&utm_campaign=spring&utm_content="
                + "%7B%22app%22%3A%22a1%22%2C%22t%22%3A%2299%22%2C%22source%22%3A%22%7B%5C%22data%5C%22%3A%5C%22d1"
                + "%5C%22%2C%5C%22nonce%5C%22%3A%5C%22n1%5C%22%7D%22%7D");
        try {
            GameStart.start();
            assertEquals(1, installEvents("source=fb").size());
            assertTrue(installEvents("source=fb").get(0).contains("campaign=spring"));
            // Tracked 30 s later, as a player without a ref id yet.
            FacebookWrapperTest.loadUser("", "");
            // The tracking runs 30 s after start, so the loop waits up to 40 s and runs the main
            // looper on each pass.
            long end = System.currentTimeMillis() + 40000;
            while (GameStart.jsCalls("trackObj.processNativeTracking(\"fb_amm:fb:spring:d1:n1:99:a1:0:\")").isEmpty()) {
                assertTrue("not tracked", System.currentTimeMillis() < end);
                Thread.sleep(200);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Exactly one tracking call must carry the medium and the content values from this
            // referrer.
            assertEquals(1, GameStart.jsCalls(":fb:cpc:unknown_dl:{\\\"app\\\"-\\\"a1\\\"").size());

            GameStart.start().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                    .setPackage("in.mellavo.tripcross").putExtra("referrer", "utm_source=mail"));
            GameStart.idle(1);
            // The broadcast must not log a second install event.
            assertEquals(1, installEvents("source=fb").size());
        } finally {
            System.clearProperty("install.referrer");
        }
        // The broadcast's referrer is passed on to Adjust and to the campaign receiver, and each
        // of them logs it.
        assertTrue(ShadowLog.getLogsForTag("Adjust").stream().anyMatch(item -> item.msg.equals("install referrer utm_source=mail")));
        assertTrue(ShadowLog.getLogsForTag("CampaignTrackingReceiver").stream().anyMatch(item -> item.msg.equals("referrer: utm_source=mail")));
    }

    @Test
    public void referrerIsDecodedBeforeItIsSplit() {
        GameStart.start();
        // The referrer is decoded before it is split, so %26 and %3D add a medium of mail. A part
        // with no '=' does not stop the parse, and the later utm_source=b replaces a.
        new InstallReferrer().handleReferrer(new ReferrerDetails(
                "utm_source=a%26utm_medium%3Dmail&broken&utm_campaign=c=d&utm_source=b", 1, 2));

        List<String> events = installEvents("campaign=c");
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).contains("source=b") && events.get(0).contains("medium=mail"));
    }

    /** The install (or reactivation) events sent to Firebase Analytics. */
    private static List<String> installEvents(String part) {
        // Matches both install and react events, since either one can be logged for a referrer.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(item -> item.msg)
                .filter(msg -> (msg.startsWith("logEvent install ") || msg.startsWith("logEvent react ")) && msg.contains(part))
                .collect(Collectors.toList());
    }
}
