/*
 * Stores experiment and runtime JSON in Cocos2dx local storage after one start, then starts again
 * so the values are read afresh, and checks the accessors that serve them. The second test covers
 * the fallbacks for unknown or unreadable entries and the per-game feature flags.
 */
package in.mellavo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.mellavo.AdsGameSpecific;
import in.mellavo.FeatureFlags;
import in.mellavo.WTRuntime;
import in.mellavo.testing.GameStart;

@RunWith(RobolectricTestRunner.class)
public class RuntimeConfigTest {

    /** Experiments and runtime config that JS stored are read by the ads code on the next start. */
    @Test
    public void storedExperimentsAndRuntimeAreReadOnTheNextStart() throws Exception {
        GameStart.start();
        Cocos2dxLocalStorage.setItem("trcr_experiments.json", "{\"arr\":[{\"expName\":\"admon_latency_api\",\"chosenVariant\":\"1\"}]}");
        Cocos2dxLocalStorage.setItem("trcr_runtime.json", "{\"rawRuntime\":{\"ampcb\":\"0.5,1.0\",\"psciMaxRv2\":0,\"hint\":\"3\"}}");
        // The second start is needed because values stored after the first start are only read
        // when the game starts again.
        GameStart.start();

        assertEquals(1, AdsGameSpecific.getAdmonLatencyVariant());
        assertEquals("0.5,1.0", AdsGameSpecific.loadAdmonMaxPCBRuntime());
        assertEquals(0, PSRuntime.getRawRuntimeInt(AdsGameSpecific.RUNTIME_MAX_RV2));
        assertEquals("3", WTRuntime.get().getFieldValue("hint"));
    }

    /** Rules: defaults for unknown or unreadable values, and the per-game feature tables. */
    @Test
    public void missingValuesFallBackAndFlagsFollowTheGame() throws Exception {
        GameStart.start();
        // "x" cannot be read as an int, so getRawRuntimeInt for that key falls back to 1, while an
        // absent key gives 0.
        Cocos2dxLocalStorage.setItem("trcr_runtime.json", "{\"rawRuntime\":{\"psciMaxRv2\":\"x\"}}");
        GameStart.start();

        assertEquals("0", Experiment.getChosenVariant("no_such_exp"));
        assertEquals(1, PSRuntime.getRawRuntimeInt(AdsGameSpecific.RUNTIME_MAX_RV2));
        assertEquals(0, PSRuntime.getRawRuntimeInt("no_such_key"));
        // No "ampcb" entry was stored this time, so both the ads accessor and WTRuntime return
        // null.
        assertNull(AdsGameSpecific.loadAdmonMaxPCBRuntime());
        assertNull(WTRuntime.get().getFieldValue("ampcb"));
        // POST_BID_ADS is off without an extra argument but on for 31, and APP_OPEN is off for 99.
        assertFalse(FeatureFlags.isEnabled(FeatureFlags.Flag.POST_BID_ADS));
        assertTrue(FeatureFlags.isEnabled(FeatureFlags.Flag.POST_BID_ADS, 31));
        assertFalse(FeatureFlags.isEnabled(FeatureFlags.Flag.APP_OPEN, 99));
    }
}
