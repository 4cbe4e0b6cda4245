/* Stand-in for the Amazon Publisher Services SDK (com.amazon.device.ads.DTBAdCallback). Not the real SDK. */
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onFailure(AdError adError);

    void onSuccess(DTBAdResponse dtbAdResponse);
}
