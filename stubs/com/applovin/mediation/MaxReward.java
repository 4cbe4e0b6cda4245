/* Stand-in for the AppLovin MAX SDK (com.applovin.mediation.MaxReward): the reward passed to
   onUserRewarded; the code reads nothing from it. Not the real SDK. */
package com.applovin.mediation;

public class MaxReward {
}
