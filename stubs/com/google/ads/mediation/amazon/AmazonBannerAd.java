/* Stand-in for the Google Mobile Ads Amazon adapter's AmazonBannerAd
   (com.google.ads.mediation.amazon): only its AmazonBidInfo holder (winning ad id and size).
   Not the real adapter. */
package com.google.ads.mediation.amazon;

public class AmazonBannerAd {

    static class AmazonBidInfo {
        final String adId;
        final int width;
        final int height;

        AmazonBidInfo(String adId, int width, int height) {
            this.adId = adId;
            this.width = width;
            this.height = height;
        }
    }
}
