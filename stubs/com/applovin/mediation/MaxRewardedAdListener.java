/* Stand-in for the AppLovin MAX SDK (com.applovin.mediation.MaxRewardedAdListener). Not the real SDK. */
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onUserRewarded(MaxAd ad, MaxReward reward);

    void onRewardedVideoStarted(MaxAd ad);

    void onRewardedVideoCompleted(MaxAd ad);
}
