/*
 * Adds an Amazon video bid (320x480) to the first MAX rewarded ad load only; every later call
 * loads MAX directly. The flag is set before the asynchronous request, so overlapping calls skip
 * Amazon, and both callbacks attach their result and then load the ad.
 */
package in.mellavo.common.amazon;

import androidx.annotation.NonNull;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.ads.MaxRewardedAd;

public class PSAmazonRVAds {
    private static boolean initialLoadDone = false;

    public static void getAmazonRewardedVideoBids(MaxRewardedAd maxRewardedAd) {
        // The gate checks whether any Amazon format is enabled, not the rewarded one specifically,
        // so an eligible banner or interstitial variant is enough to request a rewarded bid.
        if (!PSAmazonAds.isAmazonAdsEnabled() ||  initialLoadDone) {
            maxRewardedAd.loadAd();
            return;
        }
        initialLoadDone = true;
        DTBAdRequest loader = new DTBAdRequest();
        String amazonRvAdSlotId = "YOUR_APS_REWARDED_VIDEO_SLOT_ID";
        loader.setSizes(new DTBAdSize.DTBVideo(320, 480, amazonRvAdSlotId));
        loader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(@NonNull AdError adError) {
                String applovinLog = "max log: amazon log: rv on fail " + adError;
                // The MAX ad loads on failure too, carrying the error instead of a response.
                maxRewardedAd.setLocalExtraParameter("amazon_ad_error", adError);
                maxRewardedAd.loadAd();
            }

            @Override
            public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
                String applovinLog = "max log: amazon log: rv on success " + dtbAdResponse;
                maxRewardedAd.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                maxRewardedAd.loadAd();
            }
        });
    }
}
