/* Stand-in for the Tapjoy SDK (com.tapjoy): only the members this project calls. Not the real SDK. */
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * One placement (e.g. the offerwall). requestContent reports success and readiness on the main
 * thread once Tapjoy is connected, a failure otherwise; showContent shows and then dismisses it.
 */
public class TJPlacement {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TJPlacementListener listener;
    private boolean contentAvailable;

    public TJPlacement(Context context, String placementName, TJPlacementListener listener) {
        this.listener = listener;
    }

    public void requestContent() {
        handler.post(() -> {
            if (!Tapjoy.isConnected()) {
                listener.onRequestFailure(this, new TJError());
                return;
            }
            contentAvailable = true;
            listener.onRequestSuccess(this);
            listener.onContentReady(this);
        });
    }

    public boolean isContentAvailable() {
        return contentAvailable;
    }

    public boolean isContentReady() {
        return contentAvailable;
    }

    public void showContent() {
        if (!contentAvailable) {
            return;
        }
        contentAvailable = false;
        listener.onContentShow(this);
        handler.post(() -> listener.onContentDismiss(this));
    }
}
