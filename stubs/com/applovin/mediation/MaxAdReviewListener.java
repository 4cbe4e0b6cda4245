/* Stand-in for the AppLovin MAX SDK (com.applovin.mediation.MaxAdReviewListener). Not the real SDK. */
package com.applovin.mediation;

public interface MaxAdReviewListener {
    void onCreativeIdGenerated(String creativeId, MaxAd ad);
}
