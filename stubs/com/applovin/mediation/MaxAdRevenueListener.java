/* Stand-in for the AppLovin MAX SDK (com.applovin.mediation.MaxAdRevenueListener). Not the real SDK. */
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
