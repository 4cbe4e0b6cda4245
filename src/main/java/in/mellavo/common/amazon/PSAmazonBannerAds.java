/*
 * Requests an Amazon banner bid sized for the device and attaches the result, either a response or
 * an error, to the MAX banner view as a local extra before loading that view. init picks the phone
 * or tablet slot id and is called from PSAmazonAds.init, so it runs before any bid request.
 */
package in.mellavo.common.amazon;

import androidx.annotation.NonNull;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.ads.MaxAdView;

import in.mellavo.Util;

public class PSAmazonBannerAds {
    private static String amazonBannerAdSlotId = "";

    /**
     * When Amazon banners are disabled, this does nothing at all and the caller must load the MAX
     * view itself. Otherwise the size is 320x50 on phones and 728x90 on tablets.
     */
    public static void getAmazonBannerBids(MaxAdView maxAdView) {
        if (PSAmazonAds.isAmazonBannerAdsEnabled()) {
            int banner_width = 320;
            int banner_height = 50;
            if (Util.isTablet()) {
                banner_width = 728;
                banner_height = 90;
            }
            DTBAdRequest loader = new DTBAdRequest();
            loader.setSizes(new DTBAdSize(banner_width, banner_height, amazonBannerAdSlotId));
            // Both outcomes end in loadAd, so the MAX banner loads whether the Amazon bid succeeds
            // or fails, carrying the response or the error under a different extra key.
            loader.loadAd(new DTBAdCallback() {
                @Override
                public void onFailure(@NonNull AdError adError) {
                    String applovinLog = "max log: amazon log: banner on fail " + adError;
                    maxAdView.setLocalExtraParameter("amazon_ad_error", adError);
                    maxAdView.loadAd();
                }

                @Override
                public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
                    String applovinLog = "max log: amazon log: banner on success " + dtbAdResponse;
                    maxAdView.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                    maxAdView.loadAd();
                }
            });
        }
    }

    public static void init() {
        if (Util.isTablet()) amazonBannerAdSlotId = "YOUR_APS_TABLET_BANNER_SLOT_ID";
        else amazonBannerAdSlotId = "YOUR_APS_PHONE_BANNER_SLOT_ID";

    }
}
