/*
 * Stand-in for the Facebook SDK's share dialog (com.facebook.share.widget.ShareDialog). Not the real SDK: there is no
 * Facebook app or web dialog, so nobody can post; show(...) answers the registered callback as cancelled (on the
 * main thread), as when the user closes the dialog.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        // The real dialog falls back to a web dialog, so it can always be shown.
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareContent content) {
        Log.i("ShareDialog", "share " + content.getClass().getSimpleName() + " cancelled: no Facebook (stand-in)");
        FacebookCallback<Sharer.Result> cb = callback;
        if (cb != null) {
            new Handler(Looper.getMainLooper()).post(cb::onCancel);
        }
    }
}
