/* Stand-in for the AppLovin MAX SDK (com.applovin.mediation.MaxAd): an ad the stand-in served for an
   ad unit. No auction runs, so it carries no revenue (0) and no extra values. Not the real SDK. */
package com.applovin.mediation;

public class MaxAd {
    private final String adUnitId;
    private final String placement;
    private final MaxAdWaterfallInfo waterfall;

    public MaxAd(String adUnitId, String placement, MaxAdWaterfallInfo waterfall) {
        this.adUnitId = adUnitId;
        this.placement = placement;
        this.waterfall = waterfall;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getPlacement() {
        return placement;
    }

    public String getNetworkName() {
        return "AppLovin";
    }

    public String getNetworkPlacement() {
        return "";
    }

    public String getAdReviewCreativeId() {
        return "";
    }

    public double getRevenue() {
        return 0;
    }

    public String getAdValue(String key, String defaultValue) {
        return defaultValue;
    }

    public MaxAdWaterfallInfo getWaterfall() {
        return waterfall;
    }
}
