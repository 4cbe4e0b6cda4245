/*
 * Exercises the game's ad glue for IronSource, the AdMob interstitial cache and three custom
 * banner events, each against a game activity from GameStart.start(). Effects are measured as
 * counts of JS callbacks and tracking events returned by MaxAdsTest.js. Some counts are read
 * before an action and compared after it, and GameStart.idle runs the work posted in between.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import in.mellavo.common.max.MaxAdsTest;
import in.mellavo.testing.GameStart;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The ad entry points that IronSource and AdMob call. */
@RunWith(RobolectricTestRunner.class)
public class OtherAdEntryPointsTest {

    /** IronSource's callbacks reach the game: the video is tracked and rewarded, the offerwall resumes the music, credits arrive. */
    @Test
    public void ironSourceCallbacksReachTheGame() {
        AppActivity activity = GameStart.start();
        SupersonicContent content = SupersonicContent.get(activity);
        GameStart.idle(1);
        // Earlier work may already have granted rewards, so the count is read first and the test
        // only checks that it grew.
        long granted = MaxAdsTest.js("adsObj.grantVideoReward");
        assertTrue(SupersonicContent.showVideo("is_screen", "p"));
        GameStart.idle(1);
        assertTrue(MaxAdsTest.js("adsObj.grantVideoReward") > granted);
        // The show and the close are each tracked exactly once, with the placement "is_screen" in
        // the event name.
        assertEquals(1, MaxAdsTest.js("ad_tracking:w2e:show:is_screen"));
        assertEquals(1, MaxAdsTest.js("ad_tracking:w2e:closed:is_screen"));

        // Read before the offerwall, so the check can require exactly one more resumeMusic call
        // after it.
        long music = MaxAdsTest.js("utilObj.resumeMusic");
        content.showOfferwall();
        GameStart.idle(1);
        assertEquals(music + 1, MaxAdsTest.js("utilObj.resumeMusic"));
        // The second argument, 25, reaches JS as the string "25" in updateIronsourceCash.
        assertTrue(content.onOfferwallAdCredited(5, 25, false));
        assertEquals(1, MaxAdsTest.js("adsObj.updateIronsourceCash(\"25\")"));
    }

    /** The AdMob interstitial cache loads once per unit, shows, and loads the next ad after a close. */
    @Test
    public void admobInterstitialCache() {
        AppActivity activity = GameStart.start();
        Interstitial cache = Interstitial.get(activity);
        // The same unit is initialised twice, yet only one "Requested" event follows, so a repeat
        // call does not load again. A unit that was never initialised reports no ad.
        cache.initAdMobInterstitial("admob_inter_1");
        cache.initAdMobInterstitial("admob_inter_1");
        GameStart.idle(1);
        assertTrue(cache.isAdMobInterstitialAvail("admob_inter_1"));
        assertFalse(cache.isAdMobInterstitialAvail("admob_inter_2"));
        assertEquals(1, MaxAdsTest.js("ad_tracking:interstitial:Requested"));

        cache.displayAdMobInterstitial("admob_inter_1", "inter_src");
        GameStart.idle(1);
        // After the close, a lowercase "requested" event is tracked for the next load, and the
        // unit is available again.
        assertEquals(1, MaxAdsTest.js("ad_tracking:interstitial:view:inter_src"));
        assertEquals(1, MaxAdsTest.js("ad_tracking:interstitial:requested"));
        assertTrue(cache.isAdMobInterstitialAvail("admob_inter_1"));
    }

    /** The custom banner events load their network's banner and hand the view to mediation, or report the failure. */
    @Test
    public void customBannerEvents() {
        AppActivity activity = GameStart.start();
        List<View> loaded = new ArrayList<>();
        List<Integer> failed = new ArrayList<>();
        // Records each loaded view and each failure code; clicks and closes are ignored.
        CustomEventBannerListener mediation = new CustomEventBannerListener() {
            public void onAdLoaded(View view) {
                loaded.add(view);
            }

            public void onAdFailedToLoad(int errorCode) {
                failed.add(errorCode);
            }

            public void onAdClicked() {
            }

            public void onAdClosed() {
            }
        };
        // Each network is initialised before any of its banners is requested.
        AdmobCustomEvent.init(activity);
        FacebookCustomEvent.init(activity);
        AmazonAdsCustomEvent.init(activity);
        AdSize size = new AdSize(320, 50);
        new AdmobCustomEvent().requestBannerAd(activity, mediation, "admob_banner_1", size, null, null);
        new FacebookCustomEvent().requestBannerAd(activity, mediation, "fb_placement_1", size, null, null);
        new AmazonAdsCustomEvent().requestBannerAd(activity, mediation, "amazon_app_key", size, null, null);
        // An empty Facebook placement is the failing case: it reports error code 0, while each of
        // the three valid requests hands over a view.
        new FacebookCustomEvent().requestBannerAd(activity, mediation, "", size, null, null);
        GameStart.idle(1);

        assertEquals(3, loaded.size());
        for (View view : loaded) {
            // Loaded views have no parent, so mediation can attach them itself.
            assertNull(view.getParent());
        }
        assertEquals(List.of(0), failed);
        // Exactly one banner shown_from event is tracked in total.
        assertEquals(1, MaxAdsTest.js("ad_tracking:banner:shown_from"));
    }
}
