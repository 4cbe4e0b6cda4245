/*
 * Adds an Amazon 320x480 video bid to the first MAX video-interstitial load only; later calls, or
 * calls while the interstitial variant is not eligible, load MAX directly. The flag flips before
 * the asynchronous request, and both callbacks attach their result as a local extra and then load
 * the ad.
 */
package in.mellavo.common.amazon;

import androidx.annotation.NonNull;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.ads.MaxInterstitialAd;

public class PSAmazonVIAds {
    private static boolean initialLoadDone = false;

    public static void getAmazonVideoInterstitialBids(MaxInterstitialAd maxVideoInterstitialAd) {
        // Eligibility comes from the MAX interstitial variant, the same test used for plain
        // interstitials, so both formats are enabled or disabled together.
        if (!PSAmazonAds.isAmazonVIAdsEnabled() || initialLoadDone) {
            maxVideoInterstitialAd.loadAd();
            return;
        }
        initialLoadDone = true;
        DTBAdRequest loader = new DTBAdRequest();
        String amazonVIAdSlotId = "YOUR_APS_VIDEO_INTERSTITIAL_SLOT_ID";
        loader.setSizes(new DTBAdSize.DTBVideo(320, 480, amazonVIAdSlotId));
        loader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(@NonNull AdError adError) {
                String applovinLog = "max log: amazon log: vi on fail " + adError;
                // The ad loads whether or not Amazon returned a bid, so the caller never waits for
                // an Amazon success.
                maxVideoInterstitialAd.setLocalExtraParameter("amazon_ad_error", adError);
                maxVideoInterstitialAd.loadAd();
            }

            @Override
            public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
                String applovinLog = "max log: amazon log: vi on success " + dtbAdResponse;
                maxVideoInterstitialAd.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                maxVideoInterstitialAd.loadAd();
            }
        });
    }
}
