/* Stand-in for the Amazon Publisher Services SDK (com.amazon.aps.ads.ApsAd): a bid for the sizes asked
   for. Its bid info names the slot; the stand-in runs no auction, so the price point is empty.
   Not the real SDK. */
package com.amazon.aps.ads;

import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;

import java.util.List;

public class ApsAd extends DTBAdResponse {
    private final String bidInfo;

    public ApsAd(String bidInfo, List<DTBAdSize> adSizes) {
        super(adSizes);
        this.bidInfo = bidInfo;
    }

    public String getBidInfo() {
        return bidInfo;
    }

    public String getPricePoint() {
        return "";
    }
}
