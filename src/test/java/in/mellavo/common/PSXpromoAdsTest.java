/*
 * Checks that the cross-promo module's ad fills in for rewarded videos. Eligibility and init go
 * out on the Flutter channel, and the module answers initComplete. Both mediated videos are then
 * used up while offline, so the next showAnyPlacementAvailable sends a showPlacement carrying the
 * tracking phylum "w2e_xp". Reward and store-redirect messages from the module finally show up as
 * JS calls.
 */
package in.mellavo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import in.mellavo.common.flutter.FlutterBridgeTest;
import in.mellavo.common.max.MaxAdsTest;
import in.mellavo.testing.GameStart;

import io.flutter.plugin.common.k;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PSXpromoAdsTest {

    /** With no mediated video left, the module's cross-promo ad is shown, and its reward and store link reach the game. */
    @Test
    public void crossPromoAdStandsInForVideos() throws Exception {
        AppActivity activity = MaxAdsTest.startWithAds("{}");
        k channel = FlutterBridgeTest.channel();
        PSXpromoAds.setEligibleForPSXpromoAdsVariables("{\"eligibleForPSXpromoAds\":true,\"phylumForTracking\":\"w2e_xp\"}");
        PSXpromoAds.initialisePSXpromoAds("{\"isStaging\":false,\"isLAT\":false,\"adId\":\"ad-1\"}");
        assertTrue(String.valueOf(channel.sent.get(channel.sent.size() - 1).b).contains("\"action\":\"init\""));
        // Module replies carry their JSON URI-encoded in "args", so the payload is encoded with
        // Uri.encode before delivery.
        channel.deliver("PSXpromoAds", Map.of("method", "initComplete", "args", Uri.encode("{\"creativesAvailable\":true}")));

        // Offline, a watched video cannot be reloaded, so after both are shown no mediated video
        // remains for the next request.
        MaxAdsTest.setOnline(activity, false);
        for (String video : new String[] {"VIDEO_1", "VIDEO_2"}) {
            PSAds.showPlacement(video, "xp_screen", "p");
            MaxAdsTest.watchVideo(6);
        }
        assertTrue(PSAds.showAnyPlacementAvailable("VIDEO_1:VIDEO_2", "xp_screen", "p"));
        String shown = String.valueOf(channel.sent.get(channel.sent.size() - 1).b);
        assertTrue(shown.contains("\"action\":\"showPlacement\"") && shown.contains("w2e_xp"));

        // The count is taken before delivery, so the check below compares against whatever earlier
        // steps already sent to JS.
        long granted = MaxAdsTest.js("psXpromoAdsObj.grantVideoReward");
        channel.deliver("PSXpromoAds", Map.of("method", "grantVideoReward"));
        channel.deliver("PSXpromoAds", Map.of("method", "redirectToStore", "args", Uri.encode("{\"gameIdToRedirectTo\":\"12\"}")));
        assertEquals(granted + 1, MaxAdsTest.js("psXpromoAdsObj.grantVideoReward"));
        assertEquals(1, MaxAdsTest.js("psXpromoAdsObj.redirectToStoreUsingGameId(\"12\")"));
    }
}
