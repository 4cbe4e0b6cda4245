/*
 * Stand-in for the Facebook SDK's Graph request (com.facebook.GraphRequest). Not the real SDK: the Graph API is not
 * rebuilt. executeAsync answers on the main thread with an error response (no JSON body): "not signed in" when
 * there is no access token, otherwise that the Graph API cannot be reached.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class GraphRequest {
    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
            Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public void executeAsync() {
        String message = accessToken == null
                ? "Not signed in: no access token for " + httpMethod + " " + graphPath
                : "Graph API not available for " + httpMethod + " " + graphPath;
        GraphResponse response = new GraphResponse(null, new FacebookRequestError(message));
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
        }
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
