/*
 * Stand-in for the Facebook SDK's Graph request (com.facebook.GraphRequest). Not the real SDK: the Graph API is not
 * rebuilt. executeAsync answers on the main thread with a response without JSON body, as when the Graph API
 * cannot be reached.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class GraphRequest {
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
            Callback callback) {
        this.callback = callback;
    }

    public void executeAsync() {
        GraphResponse response = new GraphResponse(null);
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
        }
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
