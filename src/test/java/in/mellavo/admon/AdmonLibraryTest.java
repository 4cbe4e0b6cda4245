/*
 * Checks that the ad-mediation classes can be used from plain Java. It covers three things: a
 * runtime's tuning values stay empty until its load runs, ad-network names are turned into
 * acquisition channels, and the wait for a shown ad either returns the shown result or gives up
 * with a timeout.
 */
package in.mellavo.admon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.mellavo.admon.adSources.admob.UserAcquisitionChannel;
import in.mellavo.admon.adTypes.AdTypeRuntime;
import in.mellavo.admon.multiMediation.ShowAnyAdAvailableWithTimeout;
import kotlin.Pair;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CompletableDeferredKt;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.TimeoutCancellationException;

@RunWith(RobolectricTestRunner.class)
public class AdmonLibraryTest {

    /**
     * The admon files that build, used as a library: tuning unset until the runtime loads; the first matching
     * network names the channel and unknown ones pass through; the wait for a shown ad gives up.
     */
    @Test
    public void admonFilesWorkAsALibrary() throws Exception {
        // The anonymous subclass fixes what loadRuntime does, so the test decides which tuning
        // gets set; the constructor argument 3 is passed through as it is.
        AdTypeRuntime video = new AdTypeRuntime(3) {
            @Override
            public Pair loadRuntime() {
                set_floorSwitch(1);
                return new Pair<>(true, "video");
            }
        };
        assertNull(video.getFloorSwitch());
        video.loadRuntime();
        // set_floorSwitch(1) reads back as Boolean.TRUE, so the int 1 is stored as "on".
        assertEquals(Boolean.TRUE, video.getFloorSwitch());

        assertEquals("google_ads", UserAcquisitionChannel.Companion.fromNetwork("Google Organic Search"));
        // A network with no matching entry comes back unchanged as its own channel name.
        assertEquals("TikTok", UserAcquisitionChannel.Companion.fromNetwork("TikTok"));

        // The deferred is already completed with true, so run returns at once without waiting.
        assertTrue(waitForShow(CompletableDeferredKt.CompletableDeferred(true)));
        // A null parent job and no completion means this deferred never finishes.
        CompletableDeferred<Boolean> never = CompletableDeferredKt.<Boolean>CompletableDeferred((Job) null);
        // The wait has to end by its own timeout, and the TimeoutCancellationException must come
        // out of runBlocking.
        assertThrows(TimeoutCancellationException.class, () -> waitForShow(never));
    }

    /**
     * runBlocking blocks the test thread until run finishes; the lambda passes its continuation to
     * run, which is how Java calls a Kotlin suspend function.
     */
    private static Boolean waitForShow(CompletableDeferred<Boolean> shown) throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> new ShowAnyAdAvailableWithTimeout(shown).run(continuation));
    }
}
