package in.mellavo.admon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import in.mellavo.admon.adSources.AdData;
import in.mellavo.admon.adSources.admob.AdmobDataSharingKt;
import in.mellavo.admon.adSources.admob.AuctionContext;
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

    /** A rewarded-video ad type whose tuning comes from its runtime. */
    static class VideoRuntime extends AdTypeRuntime {
        VideoRuntime() {
            super(3);
        }

        @Override
        public Pair loadRuntime() {
            set_runtimeId(7);
            set_floorSwitch(1);
            return new Pair<>(true, "video");
        }
    }

    /** J26: the admon files that build, used as a library. */
    @Test
    public void admonFilesWorkAsALibrary() throws Exception {
        VideoRuntime video = new VideoRuntime();
        assertEquals(new Pair<>(true, "video"), video.loadRuntime());
        assertEquals(7, video.getRuntimeId());
        assertEquals(Boolean.TRUE, video.getFloorSwitch());

        assertEquals("ua_channel", AdmobDataSharingKt.USER_ACQUISITION_CHANNEL_KEY);
        assertEquals("meta", UserAcquisitionChannel.Companion.fromNetwork("Facebook Installs"));
        assertEquals("post_bid_first", AuctionContext.POST_BID_FIRST.getValue());
        AdData ad = new AdData("applovin", "cr1", null, "default");
        ad.setNetworkPlacement("p1");
        assertEquals(new AdData("applovin", "cr1", "p1", "default"), ad);
        assertTrue(waitForShow(CompletableDeferredKt.CompletableDeferred(true)));
    }

    /** Rules: the first matching network wins and unknown ones pass through; unset tuning; the wait gives up. */
    @Test
    public void channelsMatchInOrderUnsetValuesFallBackAndTheWaitTimesOut() {
        assertEquals("google_ads", UserAcquisitionChannel.Companion.fromNetwork("Google Organic Search"));
        assertEquals("TikTok", UserAcquisitionChannel.Companion.fromNetwork("TikTok"));
        VideoRuntime fresh = new VideoRuntime();
        assertNull(fresh.getFloorSwitch());
        assertEquals(-1, fresh.getRuntimeId());
        assertEquals(List.of(-1, -1), fresh.getPayerEligibleDiffForVi());
        CompletableDeferred<Boolean> never = CompletableDeferredKt.<Boolean>CompletableDeferred((Job) null);
        assertThrows(TimeoutCancellationException.class, () -> waitForShow(never));
    }

    private static Boolean waitForShow(CompletableDeferred<Boolean> shown) throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> new ShowAnyAdAvailableWithTimeout(shown).run(continuation));
    }
}
