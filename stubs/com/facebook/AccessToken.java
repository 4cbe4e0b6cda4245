/*
 * Stand-in for the Facebook SDK's AccessToken (com.facebook.AccessToken). Not the real SDK: sign-in is not rebuilt,
 * so no user is signed in and the current token stays null.
 */
package com.facebook;

import java.util.Date;

public final class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final Date expires;

    public AccessToken(String token, String userId, Date expires) {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void refreshCurrentAccessTokenAsync(AccessTokenRefreshCallback callback) {
        // There is no token service: a refresh can only fail.
        if (callback != null) {
            callback.OnTokenRefreshFailed(new FacebookException(getCurrentAccessToken() == null
                    ? "No current access token to refresh" : "Token refresh service not available"));
        }
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }

    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }
}
