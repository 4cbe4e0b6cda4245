/* Stand-in for the Amazon Publisher Services SDK (com.amazon.aps.ads.ApsAdError): why an APS bid
   failed. Not the real SDK. */
package com.amazon.aps.ads;

import com.amazon.device.ads.AdError;

public class ApsAdError extends AdError {
    public ApsAdError(ErrorCode code, String message) {
        super(code, message);
    }
}
