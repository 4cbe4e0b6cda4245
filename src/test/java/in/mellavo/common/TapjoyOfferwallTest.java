package in.mellavo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tapjoy.Tapjoy;

import in.mellavo.common.max.MaxAdsTest;
import in.mellavo.testing.GameStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TapjoyOfferwallTest {

    /** Tapjoy connects at the start; the offerwall is shown and requested again, and the balance reaches the game. */
    @Test
    public void offerwallIsShownAndTheBalanceReachesTheGame() {
        GameStart.start();
        assertTrue(Ads.hasTapjoyOfferWall());
        long balances = MaxAdsTest.js("adsObj.updateTapjoyCash(\"0\")");

        Ads.showTapjoyOfferWall();
        assertFalse(Ads.hasTapjoyOfferWall());
        GameStart.idle(1);
        assertTrue(Ads.hasTapjoyOfferWall());
        // Once on the dismiss, once when the new content arrives.
        assertEquals(balances + 2, MaxAdsTest.js("adsObj.updateTapjoyCash(\"0\")"));

        Ads.checkAndAddUserTagsForTapjoyOfferwall("tj_a");
        Ads.checkAndAddUserTagsForTapjoyOfferwall("tj_b");
        assertEquals(Set.of("tj_b"), Tapjoy.getUserTags());
    }
}
