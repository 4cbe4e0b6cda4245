/* Stand-in for the Amazon Publisher Services SDK (com.amazon.device.ads.DTBAdRequest): a bid request
   for the sizes set. loadAd answers on the main looper: onSuccess with the sizes asked for, or
   onFailure when no app key is registered or no size with a slot was set. Not the real SDK. */
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DTBAdRequest {
    private final List<DTBAdSize> sizes = new ArrayList<>();

    public void setSizes(DTBAdSize... sizes) {
        this.sizes.clear();
        this.sizes.addAll(Arrays.asList(sizes));
    }

    public void loadAd(DTBAdCallback callback) {
        List<DTBAdSize> asked = new ArrayList<>(sizes);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!AdRegistration.hasAppKey()) {
                callback.onFailure(new AdError(AdError.ErrorCode.REQUEST_ERROR, "No app key registered with AdRegistration"));
                return;
            }
            if (asked.isEmpty()) {
                callback.onFailure(new AdError(AdError.ErrorCode.REQUEST_ERROR, "No ad size set"));
                return;
            }
            for (DTBAdSize size : asked) {
                if (size.getSlotUUID() == null || size.getSlotUUID().isEmpty()) {
                    callback.onFailure(new AdError(AdError.ErrorCode.REQUEST_ERROR, "No slot UUID set for size " + size));
                    return;
                }
            }
            callback.onSuccess(new DTBAdResponse(asked));
        });
    }
}
