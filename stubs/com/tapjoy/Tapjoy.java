/* Stand-in for the Tapjoy SDK (com.tapjoy): only the members this project calls. Not the real SDK. */
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

/**
 * connect reports success on the main thread for a non-empty SDK key. There is no Tapjoy server:
 * no offer is ever completed, so the currency balance stays 0.
 */
public final class Tapjoy {
    private static final Set<String> userTags = new HashSet<>();
    private static boolean connected;

    public static boolean connect(Context context, String sdkKey, Hashtable<String, ?> connectFlags, TJConnectListener listener) {
        boolean ok = context != null && sdkKey != null && !sdkKey.isEmpty();
        new Handler(Looper.getMainLooper()).post(() -> {
            connected = ok;
            if (ok) {
                listener.onConnectSuccess();
            } else {
                listener.onConnectFailure();
            }
        });
        return ok;
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void setDebugEnabled(boolean enabled) {
    }

    public static void activateInstallReferrerClient(Context context) {
    }

    public static Set<String> getUserTags() {
        return new HashSet<>(userTags);
    }

    public static void clearUserTags() {
        userTags.clear();
    }

    public static void addUserTag(String tag) {
        userTags.add(tag);
    }

    public static void getCurrencyBalance(TJGetCurrencyBalanceListener listener) {
        if (connected) {
            listener.onGetCurrencyBalanceResponse("currency", 0);
        } else {
            listener.onGetCurrencyBalanceResponseFailure("Tapjoy is not connected");
        }
    }

    public static void trackPurchase(String productId, String currencyCode, double price, String campaignId) {
    }

    public static void onActivityStart(Activity activity) {
    }

    public static void onActivityStop(Activity activity) {
    }
}
