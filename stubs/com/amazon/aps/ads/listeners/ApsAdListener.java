/* Stand-in for the Amazon Publisher Services SDK (com.amazon.aps.ads.listeners.ApsAdListener).
   Not the real SDK. */
package com.amazon.aps.ads.listeners;

import com.amazon.aps.ads.ApsAd;

public interface ApsAdListener {
    void onAdLoaded(ApsAd apsAd);

    void onAdFailedToLoad(ApsAd apsAd);

    void onAdOpen(ApsAd apsAd);

    void onImpressionFired(ApsAd apsAd);

    void onAdClosed(ApsAd apsAd);

    default void onVideoCompleted(ApsAd apsAd) {
    }
}
