/* Stand-in for the Amazon Publisher Services SDK (com.amazon.aps.ads.listeners.ApsAdRequestListener).
   Not the real SDK. */
package com.amazon.aps.ads.listeners;

import com.amazon.aps.ads.ApsAd;
import com.amazon.aps.ads.ApsAdError;

public interface ApsAdRequestListener {
    void onFailure(ApsAdError apsAdError);

    void onSuccess(ApsAd apsAd);
}
