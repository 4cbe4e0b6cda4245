package in.mellavo.common.max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinPrivacySettings;

import in.mellavo.common.AdUnit;
import in.mellavo.common.PSAds;
import in.mellavo.common.PSMiniGames;
import in.mellavo.common.PSUtil;
import in.mellavo.common.flutter.FlutterBridgeTest;
import in.mellavo.common.flutter.FlutterViewActivity;
import in.mellavo.testing.GameStart;

import io.flutter.plugin.common.k;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** MAX ads, driven as the game's JS, the Flutter module and the MAX SDK (through AppActivity) drive them. */
@RunWith(RobolectricTestRunner.class)
public class MaxAdsTest {

    /** Ads start once the module computed the units and consent is given; a watched video rewards the game. */
    @Test
    public void rewardedVideoIsShownAndTheRewardGrantedToTheGame() throws Exception {
        startWithAds("{\"VIDEO_1\":\"dart_video_1\"}");
        assertEquals("dart_video_1", PSAds.getAdUnitForPlacementName("VIDEO_1").getAdUnitId());
        assertTrue(PSAds.isAnyPlacementAvailable("VIDEO_1:VIDEO_2"));
        long granted = js("adsObj.grantVideoReward");

        assertTrue(PSAds.showPlacement("VIDEO_1", "rv_screen", "p1"));
        watchVideo(6);

        assertEquals(granted + 1, js("adsObj.grantVideoReward"));
        assertTrue(PSAds.isPlacementAvailable("VIDEO_1"));
    }

    /** Rule: a video is rewarded only after 5 s watched to the end, or after more than 15 s. */
    @Test
    public void rewardDependsOnWatchTime() throws Exception {
        AppActivity activity = startWithAds("{}");
        long granted = js("adsObj.grantVideoReward");
        long closed = js("adsObj.rewardedVideoClosed");

        PSAds.showPlacement("VIDEO_1", "rv_short", "p1");
        watchVideo(3);
        assertEquals(granted, js("adsObj.grantVideoReward"));
        assertEquals(closed + 1, js("adsObj.rewardedVideoClosed"));

        // The SDK reports start and close but no completion: 16 s still earn the reward.
        MaxAd ad = new MaxAd(PSAds.getAdUnitForPlacementName("VIDEO_1").getAdUnitId(), "VIDEO_1", null);
        activity.onRewardedVideoStarted(ad);
        PSMaxRewardedVideos.videoStartedTime -= 16;
        activity.onAdHidden(ad);
        assertEquals(granted + 1, js("adsObj.grantVideoReward"));
    }

    /** The interstitial is shown and dismissed; with no video to show, the interstitial backfill rewards the game. */
    @Test
    public void interstitialAndRewardedBackfill() throws Exception {
        AppActivity activity = startWithAds("{}");
        assertTrue(PSAds.showPlacement("INTERSTITIAL", "inter_screen", "p2"));
        GameStart.idle(1);
        assertEquals(1, js("ad_tracking_max:interstitial:close:inter_screen"));
        assertTrue(PSAds.isPlacementAvailable("INTERSTITIAL"));

        // Offline, the watched video cannot be replaced: the next call falls back to the backfill.
        setOnline(activity, false);
        PSAds.showPlacement("VIDEO_1", "backfill_screen", "p3");
        watchVideo(6);
        assertFalse(PSAds.isPlacementAvailable("VIDEO_1"));
        long granted = js("adsObj.grantVideoReward");
        assertTrue(PSAds.showAnyPlacementAvailable("VIDEO_1:RV_BACKFILL", "backfill_screen", "p3"));
        GameStart.idle(1);
        assertEquals(granted + 1, js("adsObj.grantVideoReward"));
        assertEquals(1, js("ad_tracking_max:w2e:grant:is_interstitial"));

        // The SDK's failures are tracked with its error text cut to at most 50 characters.
        PSAds.loadAdForPlacement("BANNER");
        activity.onAdDisplayFailed(new MaxAd(PSAds.getAdUnitForPlacementName("VIDEO_2").getAdUnitId(), "VIDEO_2", null),
                new MaxError(-23, "Busy"));
        GameStart.idle(1);
        String offline = "MaxError{code=-1009, message=\\\"No network connectio:";
        assertTrue(js("ad_tracking_max:w2e:load_fail:backfill_screen:" + offline) > 0);
        assertEquals(1, js("ad_tracking_max:banner:load_fail:backfill_screen:" + offline));
        assertEquals(1, js("ad_tracking_max:w2e:view_fail:backfill_screen:MaxError{code=-23, message=\\\"Busy\\\"}:"));
    }

    /** Rule: a failed load is retried after 2, 4, 8 ... s, at most 64 s apart; a load resets the count. */
    @Test
    public void failedLoadsAreRetriedWithGrowingDelays() throws Exception {
        AppActivity activity = startWithAds("{}");
        AdUnit unit = PSAds.getAdUnitForPlacementName("INTERSTITIAL");
        setOnline(activity, false);
        PSAds.showPlacement("INTERSTITIAL", "retry_screen", "p");
        GameStart.idle(1); // closed, its reload failed at 0 s
        assertEquals(1, unit.getRetryAttempt());
        GameStart.idle(2); // retry at 2 s failed
        assertEquals(2, unit.getRetryAttempt());
        GameStart.idle(2); // next one only at 6 s
        assertEquals(2, unit.getRetryAttempt());
        GameStart.idle(2);
        assertEquals(3, unit.getRetryAttempt());
        GameStart.idle(184); // retries at 14, 30, 62, 126, then 64 s later at 190
        assertEquals(8, unit.getRetryAttempt());

        setOnline(activity, true);
        GameStart.idle(64);
        assertEquals(0, unit.getRetryAttempt());
        assertTrue(PSAds.isPlacementAvailable("INTERSTITIAL"));
    }

    /** Rule: ad units start only once the module computed the units and consent was decided. */
    @Test
    public void adsWaitForComputedUnitsAndConsent() throws Exception {
        freshProcess();
        AppActivity activity = GameStart.start();
        Cocos2dxLocalStorage.setItem("trcr.json", "{\"privacyPolicyStatus\":false,\"showPrivacyPolicy\":false}");
        dart("a", "unitsComputed", "adUnits", "{}");
        PSAds.initMediationSdkDefault();
        GameStart.idle(1);
        assertNull(bannerView(activity));

        PSAds.updateConsentStatus(); // the game reports its privacy state: not accepted
        GameStart.idle(1);
        assertNotNull(bannerView(activity));
        assertFalse(AppLovinPrivacySettings.hasUserConsent(activity));
        assertTrue(PSAds.isPlacementAvailable("INTERSTITIAL"));
    }

    /** The banner is shown, price-capped by the module and hidden; the mini games' Flutter screen loads its own. */
    @Test
    public void bannerShownPriceCappedAndHidden() throws Exception {
        AppActivity activity = startWithAds("{}");
        MaxAdView banner = bannerView(activity);
        String unit = banner.getAdUnitId();
        dart("a", "setBannerCPMCeil", "adUnit", unit, "cpmCeil", "0.5");
        assertTrue(PSAds.showPlacement("BANNER", "banner_screen", "p"));
        GameStart.idle(1);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // The next load reports the ceiling set and the one the module computed after the impression.
        dart("a", "newCPMCeilAfterBannerImpression", "cpmCeil", "0.75");
        PSAds.loadAdForPlacement("BANNER");
        GameStart.idle(1);
        assertEquals(1, js("ad_tracking_max:banner:load:banner_screen:AppLovin:0.500000,0.750000,0.000000:" + unit));

        assertTrue(PSAds.hidePlacement("BANNER", "banner_hidden", "p"));
        assertEquals(View.GONE, banner.getVisibility());

        PSAds.shouldShowFlutterBanner(true);
        PSMiniGames.playGame(PSMiniGames.TRIVIA, "3:600:ev1:space:home");
        PSAds.shouldShowFlutterBanner(false);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(FlutterViewActivity.class, intent).setup().get();
        GameStart.idle(1);
        assertNotNull(bannerView(screen));
        assertEquals(1, js("ad_tracking_max:banner:request:banner_hidden:::" + unit));
    }

    /** Rule: a ceiling for another banner unit waits until the banner switches to that unit. */
    @Test
    public void bannerCeilingWaitsForItsUnit() throws Exception {
        AppActivity activity = startWithAds("{}");
        PSAds.showPlacement("BANNER", "ceiling_screen", "p");
        dart("a", "setBannerCPMCeil", "adUnit", "js_banner_2", "cpmCeil", "0.9");
        PSAds.loadAdForPlacement("BANNER");
        GameStart.idle(1);
        assertEquals(0, js("ad_tracking_max:banner:load:ceiling_screen", "0.900000"));

        PSAds.updateAdUnits("{\"BANNER\":\"js_banner_2\"}");
        GameStart.idle(1);
        assertEquals("js_banner_2", bannerView(activity).getAdUnitId());
        assertEquals(1, js("ad_tracking_max:banner:load:ceiling_screen:AppLovin:0.900000,0.900000,0.000000:js_banner_2"));
    }

    /** A unit replaced from JS loads and is tracked under its new id with latency and revenue; a click sets the comeback notification. */
    @Test
    public void adUnitUpdateRevenueLatencyAndClickComeback() throws Exception {
        AppActivity activity = startWithAds("{}", "trcr_experiments.json",
                "{\"arr\":[{\"expName\":\"admon_latency_api\",\"chosenVariant\":\"1\"}]}");
        Cocos2dxLocalStorage.setItem("trcr.json",
                "{\"isValidAdClickNotifExperiment\":true,\"interstitialAdClickComebackNotifTimeOffset\":300}");
        PSAds.updateMediationIdToUse("max", "INTERSTITIAL", "js_inter_2");
        assertEquals(1, js("ad_tracking_max:interstitial:max:0:1366f512148c7b37:max_vi:js_inter_2"));

        PSAds.loadAdForPlacement("INTERSTITIAL");
        GameStart.idle(1);
        assertEquals(1, js("processNativeLatencyTracking(\"ad_tracking_max_l:INTERSTITIAL@Default Waterfall:Control:", "js_inter_2"));
        PSAds.showPlacement("INTERSTITIAL", "revenue_screen", "p");
        GameStart.idle(1);
        assertEquals(1, js("max_ilrd::INTERSTITIAL:js_inter_2:AppLovin.revenue_screen::0.0"));

        activity.onAdClicked(new MaxAd("js_inter_2", "INTERSTITIAL", null));
        AlarmManager alarms = activity.getSystemService(AlarmManager.class);
        long at = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getStringExtra("info").contains("\"type\":39")) {
                at = alarm.getTriggerAtMs();
            }
        }
        assertEquals(300, (at - PSUtil.getCurrentTimestampMs()) / 1000.0, 2);
    }

    // --- helpers ---

    /** How many scripts sent to the game's JS contain all the given parts. */
    public static long js(String... parts) {
        return GameStart.jsCalls(parts[0]).stream().filter(js -> Arrays.stream(parts).allMatch(js::contains)).count();
    }

    /**
     * Launches the game as a fresh process would, then the Flutter module gives consent and sends the
     * ad units it computed. Settings the start reads (key, value pairs) are stored on a first launch.
     */
    public static AppActivity startWithAds(String dartUnits, String... stored) throws Exception {
        return startWithAds(0, dartUnits, stored);
    }

    /** The same, in the given MAX variant of the module's session data. */
    public static AppActivity startWithAds(int variant, String dartUnits, String... stored) throws Exception {
        if (stored.length > 0) {
            GameStart.start();
            for (int i = 0; i < stored.length; i += 2) {
                Cocos2dxLocalStorage.setItem(stored[i], stored[i + 1]);
            }
        }
        freshProcess();
        AppActivity activity = GameStart.start();
        dart("a", "sessionData", "bannerVariant", variant, "interstitialVariant", variant, "videoVariant", variant);
        dart("a", "updateMediationConsentStatus", "optedOut", "false", "optReason", "accepted");
        dart("a", "unitsComputed", "adUnits", dartUnits);
        GameStart.idle(1);
        return activity;
    }

    /** A call from the Flutter module on the "mediation" route. */
    public static k.Reply dart(Object... keyValues) {
        return FlutterBridgeTest.channel().deliver("mediation", FlutterBridgeTest.args(keyValues));
    }

    /** Plays the video shown: runs the SDK's callbacks up to its start, lets the given seconds pass, then the rest. */
    public static void watchVideo(int seconds) {
        for (int i = 0; i < 20 && !PSMaxRewardedVideos.getIsPlacementPlaying(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(PSMaxRewardedVideos.getIsPlacementPlaying());
        PSMaxRewardedVideos.videoStartedTime -= seconds;
        GameStart.idle(1);
    }

    private static NetworkInfo network;

    public static void setOnline(Context context, boolean online) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!online) {
            network = cm.getActiveNetworkInfo();
        }
        shadowOf(cm).setActiveNetworkInfo(online ? network : null);
    }

    /** The gates of a process that has not started its ads yet. */
    static void freshProcess() throws Exception {
        ReflectionHelpers.setStaticField(PSAds.class, "dartUnitsComputed", false);
        ReflectionHelpers.setStaticField(PSMaxAds.class, "consentChecked", false);
        PSMaxAds.adUnitsInitDone = false;
    }

    /** The MAX banner view added to the activity's content last, if any. */
    public static MaxAdView bannerView(Activity activity) {
        ViewGroup root = activity.findViewById(android.R.id.content);
        MaxAdView banner = null;
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof MaxAdView) {
                banner = (MaxAdView) root.getChildAt(i);
            }
        }
        return banner;
    }
}
