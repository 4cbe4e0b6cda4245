/* Stand-in for the Google Mobile Ads Amazon adapter's AmazonAdFactory
   (com.google.ads.mediation.amazon): makes the APS request and controller objects. Not the real adapter. */
package com.google.ads.mediation.amazon;

import android.content.Context;

import com.amazon.aps.ads.ApsAdController;
import com.amazon.aps.ads.ApsAdNetworkInfo;
import com.amazon.aps.ads.ApsAdRequest;
import com.amazon.aps.ads.listeners.ApsAdListener;

public class AmazonAdFactory {
    ApsAdRequest createApsAdRequest(String slotUuid, ApsAdNetworkInfo networkInfo) {
        return new ApsAdRequest(slotUuid, networkInfo);
    }

    ApsAdController createApsAdController(Context context, ApsAdListener listener) {
        return new ApsAdController(context, listener);
    }
}
