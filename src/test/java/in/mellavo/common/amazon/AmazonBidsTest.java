package in.mellavo.common.amazon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.device.ads.DTBAdResponse;
import com.applovin.mediation.ads.MaxRewardedAd;

import in.mellavo.common.PSAds;
import in.mellavo.common.max.MaxAdsTest;
import in.mellavo.common.max.PSMaxInterstitials;
import in.mellavo.testing.GameStart;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AmazonBidsTest {

    /** In a MAX variant the runtime makes APS-eligible, MAX loads go out with the Amazon bid attached. */
    @Test
    public void amazonBidsAreAttachedToMaxLoads() throws Exception {
        AppActivity activity = MaxAdsTest.startWithAds(7, "{}", "trcr_runtime.json", "{\"rawRuntime\":{\"aapsev\":\"2_7\"}}");
        Map<?, ?> interstitials = ReflectionHelpers.getStaticField(PSMaxInterstitials.class, "maxInterstitials");
        Object interstitial = interstitials.get(PSAds.getAdUnitForPlacementName("INTERSTITIAL").getAdUnitId());
        assertTrue(extra(interstitial, "amazon_ad_response") instanceof DTBAdResponse);
        assertTrue(PSAds.isPlacementAvailable("INTERSTITIAL"));

        PSAds.loadAdForPlacement("BANNER");
        GameStart.idle(1);
        DTBAdResponse bannerBid = (DTBAdResponse) extra(MaxAdsTest.bannerView(activity), "amazon_ad_response");
        assertEquals("320x50@YOUR_APS_PHONE_BANNER_SLOT_ID", bannerBid.getDTBAds().get(0).toString());

        // The session's first rewarded load asks for a bid: at the start, or after a video shown.
        PSAds.showPlacement("VIDEO_1", "aps_screen", "p");
        MaxAdsTest.watchVideo(6);
        assertTrue(extra(rewarded(activity, "VIDEO_1"), "amazon_ad_response") instanceof DTBAdResponse
                || extra(rewarded(activity, "VIDEO_2"), "amazon_ad_response") instanceof DTBAdResponse);
        assertTrue(PSAds.isAnyPlacementAvailable("VIDEO_1:VIDEO_2"));
    }

    private static MaxRewardedAd rewarded(AppActivity activity, String placement) {
        return MaxRewardedAd.getInstance(PSAds.getAdUnitForPlacementName(placement).getAdUnitId(), activity);
    }

    /** What the app handed the MAX ad object as a local extra parameter. */
    private static Object extra(Object maxAd, String key) {
        return ReflectionHelpers.<Map<?, ?>>getField(maxAd, "localExtraParameters").get(key);
    }
}
