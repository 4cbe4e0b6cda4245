/* Stand-in for the Google Mobile Ads mediation adapters' common.AdapterErrors: builds an adapter
   AdError in the Amazon adapter's domain. Not the real adapter. */
package common;

import com.google.android.gms.ads.AdError;

public class AdapterErrors {
    public static AdError createAdapterError(int code, String message) {
        return new AdError(code, message, "com.google.ads.mediation.amazon");
    }
}
