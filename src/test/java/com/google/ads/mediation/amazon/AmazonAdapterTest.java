/*
 * Drives the Amazon mediation adapter for AdMob under Robolectric. Rewarded and interstitial ads
 * are built from bid-response strings and their callbacks are recorded in one ordered list. Bid
 * signals are then requested for two banner slot sizes, and fetch-parameter validation is checked.
 * The main looper is drained after each step that posts work, so callbacks arrive before the
 * assertions read them.
 */
package com.google.ads.mediation.amazon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.amazon.device.ads.AdRegistration;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.rtb.RtbSignalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The Amazon adapter for AdMob, driven as the Google Mobile Ads SDK drives it. */
@RunWith(RobolectricTestRunner.class)
public class AmazonAdapterTest {
    /**
     * The Robolectric application context. It is passed to every ad configuration and used as the
     * context to show the ad in.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Both load callbacks and the show callback append here. The final assertion therefore checks
     * the whole sequence across all three loads.
     */
    private final List<String> events = new ArrayList<>();

    /** The winning bid's rewarded ad loads, shows and rewards; a bid that cannot be read or rendered fails. */
    @Test
    public void winningBidIsRenderedOrFails() {
        MediationRewardedAdCallback shown = new MediationRewardedAdCallback() {
            public void onUserEarnedReward() { events.add("reward"); }
            public void onVideoComplete() { events.add("complete"); }
            public void onAdOpened() { events.add("opened"); }
            public void onAdClosed() { events.add("closed"); }
            public void reportAdImpression() { events.add("impression"); }
            public void reportAdClicked() { events.add("clicked"); }
        };
        // onSuccess returns the show callback, so the rewarded ad's later show events land in the
        // same list. The interstitial's onSuccess returns null because that ad is never expected
        // to load.
        MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> rewardedLoad = new MediationAdLoadCallback<>() {
            public MediationRewardedAdCallback onSuccess(MediationRewardedAd ad) { events.add("loaded"); return shown; }
            public void onFailure(AdError error) { events.add("failed " + error.getCode()); }
        };
        MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> interstitialLoad = new MediationAdLoadCallback<>() {
            public MediationInterstitialAdCallback onSuccess(MediationInterstitialAd ad) { events.add("loaded"); return null; }
            public void onFailure(AdError error) { events.add("failed " + error.getCode()); }
        };

        // The winner array's first entry has a non-empty ad_id, so this load is expected to
        // succeed and log "loaded".
        AmazonRewardedAd rewarded = new AmazonRewardedAd(new MediationRewardedAdConfiguration(context,
                "{\"winner\":[{\"ad_id\":\"aps_bid_1\"}]}"), rewardedLoad, new AmazonAdFactory());
        rewarded.loadAd();
        idle();
        rewarded.showAd(context);
        idle();
        // "no bid" is not JSON, and the expected list shows this load failing with code 105. An
        // empty ad_id fails with 106. Both loads are started before one idle, and their failures
        // are expected in the order the loads were called.
        new AmazonRewardedAd(new MediationRewardedAdConfiguration(context, "no bid"), rewardedLoad, new AmazonAdFactory()).loadAd();
        new AmazonInterstitialAd(new MediationInterstitialAdConfiguration(context, "{\"winner\":[{\"ad_id\":\"\"}]}"),
                interstitialLoad, new AmazonAdFactory()).loadAd();
        idle();

        // After "loaded", the show events come as opened, reward, complete, closed and then
        // impression, and only after that do the two failures appear.
        assertEquals(List.of("loaded", "opened", "reward", "complete", "closed", "impression", "failed 105", "failed 106"), events);
    }

    /** Bid signals: Amazon's bid for the slot the ad source configures, or why there is none. */
    @Test
    public void bidSignalsForConfiguredSlots() {
        // The Amazon SDK is registered with an app key before any bid signal is requested.
        AdRegistration.getInstance("aps_app_key", context);
        List<String> signals = new ArrayList<>();
        // Two 300-wide banner slots are requested. The 300x600 slot yields an
        // INVALID_AMAZON_AD_SLOT_SIZE error object. The 300x250 slot yields a signal with the slot
        // id as ad_id, its width and height, and an empty encoded price.
        for (String height : new String[] {"600", "250"}) {
            Bundle parameters = new Bundle();
            parameters.putString("slot_id", "slot_" + height);
            parameters.putString("slot_width", "300");
            parameters.putString("slot_height", height);
            RtbSignalData request = new RtbSignalData(context, List.of(new MediationConfiguration(AdFormat.BANNER, parameters)));
            // signals::add receives each encoded signal string, in the order the requests
            // complete.
            AmazonBidSignalEncoder.requestBidSignal(AmazonAdUtils.findSlotId(request), AmazonAdUtils.getAdFormat(request),
                    AmazonAdUtils.findBannerAdFormat(request), new AmazonAdFactory(), signals::add);
        }
        idle();
        assertEquals(List.of("{\"adapter_error\":\"INVALID_AMAZON_AD_SLOT_SIZE\"}",
                "{\"winning_bid_price_encoded\":\"\",\"ad_id\":\"slot_250\",\"width\":300,\"height\":250}"), signals);

        // When the first two arguments differ, the result is an error with code 103. When they are
        // equal, the result is null.
        assertEquals(103, AmazonAdUtils.validateAmazonAdFetchParams("p1", "p2", "bid").getCode());
        assertNull(AmazonAdUtils.validateAmazonAdFetchParams("p1", "p1", "bid"));
    }

    private static void idle() {
        // Runs the main-looper tasks that are due now, so posted callbacks have fired before the
        // next line.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
