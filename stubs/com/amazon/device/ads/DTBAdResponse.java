/* Stand-in for the Amazon Publisher Services SDK (com.amazon.device.ads.DTBAdResponse): the answer to
   a bid request, holding the sizes and slots that were asked for. Not the real SDK. */
package com.amazon.device.ads;

import java.util.List;

public class DTBAdResponse {
    private final List<DTBAdSize> adSizes;

    protected DTBAdResponse(List<DTBAdSize> adSizes) {
        this.adSizes = adSizes;
    }

    public List<DTBAdSize> getDTBAds() {
        return adSizes;
    }

    @Override
    public String toString() {
        return "DTBAdResponse" + adSizes;
    }
}
