/*
 * Stand-in for the Adjust SDK (com.adjust.sdk.Adjust). Not the real SDK: nothing is sent to Adjust's servers.
 * Events, ad revenue and deep links are recorded by logging (tag "Adjust"). onCreate(config) starts it: the adid
 * is made once per install and kept in SharedPreferences ("adjust_stand_in"), and the attribution is a plain
 * organic one, handed to the config's listener (on the main thread) the first time this install starts.
 * Before onCreate, getAdid() and getAttribution() answer null, as the real SDK does before it has started.
 */
package com.adjust.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class Adjust {
    private static final String TAG = "Adjust";
    private static String adid;
    private static AdjustAttribution attribution;

    public static synchronized void onCreate(AdjustConfig config) {
        if (adid != null) {
            return;
        }
        SharedPreferences prefs = config.context.getApplicationContext()
                .getSharedPreferences("adjust_stand_in", Context.MODE_PRIVATE);
        adid = prefs.getString("adid", null);
        boolean firstStart = adid == null;
        if (firstStart) {
            adid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("adid", adid).apply();
        }
        attribution = new AdjustAttribution();
        attribution.trackerName = "Organic";
        attribution.network = "Organic";
        attribution.adid = adid;
        Log.i(TAG, "started app " + config.appToken + " (" + config.environment + "), adid " + adid);
        OnAttributionChangedListener listener = config.onAttributionChangedListener;
        if (firstStart && listener != null) {
            AdjustAttribution organic = attribution;
            new Handler(Looper.getMainLooper()).post(() -> listener.onAttributionChanged(organic));
        }
    }

    public static void onResume() {
        Log.i(TAG, "session resumed");
    }

    public static void onPause() {
        Log.i(TAG, "session paused");
    }

    public static synchronized String getAdid() {
        return adid;
    }

    public static synchronized AdjustAttribution getAttribution() {
        return attribution;
    }

    public static void trackEvent(AdjustEvent event) {
        Log.i(TAG, "event " + event.eventToken + " revenue " + event.revenue + " " + event.currency
                + " callback " + event.callbackParameters + " partner " + event.partnerParameters);
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        Log.i(TAG, "ad revenue " + adRevenue.source + " " + adRevenue.revenue + " " + adRevenue.currency
                + " network " + adRevenue.adRevenueNetwork + " unit " + adRevenue.adRevenueUnit
                + " placement " + adRevenue.adRevenuePlacement);
    }

    public static void appWillOpenUrl(Uri url, Context context) {
        Log.i(TAG, "deep link " + url);
    }
}
