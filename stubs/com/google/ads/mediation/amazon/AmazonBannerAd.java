/* Stand-in for the Google Mobile Ads Amazon adapter's AmazonBannerAd
   (com.google.ads.mediation.amazon): only its AmazonBidInfo type (made from the winning ad id and
   size). Not the real adapter. */
package com.google.ads.mediation.amazon;

public class AmazonBannerAd {

    static class AmazonBidInfo {
        AmazonBidInfo(String adId, int width, int height) {
        }
    }
}
