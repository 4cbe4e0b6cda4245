/* Stand-in for the Amazon Publisher Services SDK (com.amazon.aps.ads.ApsAdRequest): a bid request for
   one slot in one format, made as a DTBAdRequest for that format's size; it answers onSuccess with an
   ApsAd for the slot, or onFailure (no format, no slot, no app key). Not the real SDK. */
package com.amazon.aps.ads;

import com.amazon.aps.ads.listeners.ApsAdRequestListener;
import com.amazon.aps.ads.model.ApsAdFormat;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;

public class ApsAdRequest {
    private final String slotUuid;
    private ApsAdFormat format;

    public ApsAdRequest(String slotUuid, ApsAdNetworkInfo networkInfo) {
        this.slotUuid = slotUuid;
    }

    public void setApsAdFormat(ApsAdFormat format) {
        this.format = format;
    }

    public void loadAd(ApsAdRequestListener listener) {
        DTBAdRequest request = new DTBAdRequest();
        if (format != null) request.setSizes(size());
        request.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                listener.onFailure(new ApsAdError(adError.getCode(), adError.getMessage()));
            }

            @Override
            public void onSuccess(DTBAdResponse response) {
                listener.onSuccess(new ApsAd(slotUuid, response.getDTBAds()));
            }
        });
    }

    private DTBAdSize size() {
        switch (format) {
            case MREC:
                return new DTBAdSize(300, 250, slotUuid);
            case LEADERBOARD:
                return new DTBAdSize(728, 90, slotUuid);
            case INTERSTITIAL:
                return new DTBAdSize.DTBInterstitialAdSize(slotUuid);
            case REWARDED_VIDEO:
                return new DTBAdSize.DTBVideo(320, 480, slotUuid);
            default:
                return new DTBAdSize(320, 50, slotUuid);
        }
    }
}
