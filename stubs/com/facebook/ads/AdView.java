/* Stand-in for the Facebook Audience Network SDK (com.facebook.ads): only the members this project calls. Not the real SDK. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

/** A banner view: loadAd reports onAdLoaded, then the impression, to the listener on the main thread. */
public class AdView extends RelativeLayout implements Ad {
    private final String placementId;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed || adListener == null) {
                return;
            }
            if (placementId == null || placementId.isEmpty()) {
                adListener.onError(this, new AdError(AdError.NO_FILL_ERROR_CODE, "No placement id"));
                return;
            }
            adListener.onAdLoaded(this);
            adListener.onLoggingImpression(this);
        });
    }

    @Override
    public void destroy() {
        destroyed = true;
    }
}
