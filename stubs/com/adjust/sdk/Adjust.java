/*
 * Stand-in for the Adjust SDK (com.adjust.sdk.Adjust). Not the real SDK: nothing is sent to Adjust's servers.
 * Events, ad revenue and deep links are recorded by logging (tag "Adjust").
 */
package com.adjust.sdk;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

public class Adjust {
    private static final String TAG = "Adjust";

    /** Not started by this program, so there is no Adjust id yet, as in the real SDK before it starts. */
    public static String getAdid() {
        return null;
    }

    /** No attribution before the SDK has started. */
    public static AdjustAttribution getAttribution() {
        return null;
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
