/* Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads.AdLayout): a banner view. loadAd
   answers its listener on the main looper: onAdLoaded, or onAdFailedToLoad while no app key is
   registered. Not the real SDK. */
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdLayout extends FrameLayout implements Ad {
    private AdListener listener;
    private boolean destroyed;

    public AdLayout(Activity activity, AdSize adSize) {
        super(activity);
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd(AdTargetingOptions options) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed || listener == null) return;
            if (!AdRegistration.hasAppKey()) {
                listener.onAdFailedToLoad(this, new AdError(AdError.ErrorCode.REQUEST_ERROR, "No app key registered with AdRegistration"));
            } else {
                listener.onAdLoaded(this, new AdProperties());
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
    }
}
