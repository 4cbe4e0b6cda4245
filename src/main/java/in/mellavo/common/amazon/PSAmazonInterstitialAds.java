/*
 * Adds an Amazon bid to the first MAX interstitial load only; every later call, or any call while
 * Amazon interstitials are disabled, loads MAX directly. The flag is set before the asynchronous
 * request starts, so a second call during that request also skips Amazon. Both callbacks attach
 * their result as a local extra and then load the ad.
 */
package in.mellavo.common.amazon;

import android.util.Log;

import androidx.annotation.NonNull;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.ads.MaxInterstitialAd;

public class PSAmazonInterstitialAds {
    private static boolean initialLoadDone = false;

    public static void getAmazonInterstitialBids(MaxInterstitialAd maxInterstitialAd) {
        // Unlike the banner path, this branch still loads the MAX ad, so callers can always route
        // interstitial loads through here.
        if (!PSAmazonAds.isAmazonITAdsEnabled() || initialLoadDone) {
            maxInterstitialAd.loadAd();
            return;
        }
        initialLoadDone = true;
        DTBAdRequest loader = new DTBAdRequest();
        String amazonInterstitialAdSlotId = "YOUR_APS_INTERSTITIAL_SLOT_ID";
        loader.setSizes(new DTBAdSize.DTBInterstitialAdSize(amazonInterstitialAdSlotId));
        String message = "max log: amazon log: getting new bids for amazon interstitial";
        Log.e("TripCross", message);
        loader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(@NonNull AdError adError) {
                String applovinLog = "max log: amazon log: interstitial on fail " + adError;
                // Passing the error lets MAX proceed without an Amazon bid; the ad loads in either
                // case.
                maxInterstitialAd.setLocalExtraParameter("amazon_ad_error", adError);
                maxInterstitialAd.loadAd();
            }

            @Override
            public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
                String applovinLog = "max log: amazon log: interstitial on success " + dtbAdResponse;
                maxInterstitialAd.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                maxInterstitialAd.loadAd();
            }
        });
    }
}
