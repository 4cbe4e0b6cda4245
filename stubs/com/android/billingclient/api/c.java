/* Stand-in for Google Play Billing (com.android.billingclient.api), under the shrunk names this project calls. Not the real library. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BillingClient. No store is reached: the connection is set up at once, products are described from what is
 * asked (no price list: price 0 in the device locale's currency), nothing is ever bought, so purchase flows end
 * "not purchased" and there is nothing to consume or acknowledge. Listeners are answered on the calling thread.
 */
public class c {
    private static final String TAG = "BillingClient";
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int ITEM_NOT_OWNED = 8;

    private final n purchasesUpdatedListener;

    private c(n purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /** newBuilder */
    public static c.a d(Context context) {
        return new c.a();
    }

    /** startConnection */
    public void g(e listener) {
        listener.onBillingSetupFinished(new h(OK, ""));
    }

    /** acknowledgePurchase */
    public void a(com.android.billingclient.api.a params, b listener) {
        listener.onAcknowledgePurchaseResponse(new h(ITEM_NOT_OWNED, "Item not owned: " + params.purchaseToken));
    }

    /** consumeAsync */
    public void b(i params, j listener) {
        listener.onConsumeResponse(new h(ITEM_NOT_OWNED, "Item not owned: " + params.purchaseToken), params.purchaseToken);
    }

    /** launchBillingFlow */
    public h c(Activity activity, f params) {
        Log.i(TAG, "Billing flow for " + (params.skuDetails == null ? null : params.skuDetails.d()) + ": not purchased");
        purchasesUpdatedListener.onPurchasesUpdated(new h(USER_CANCELED, "Not purchased"), null);
        return new h(OK, "");
    }

    /** queryPurchases */
    public Purchase.a e(String skuType) {
        return new Purchase.a(new ArrayList<>());
    }

    /** querySkuDetailsAsync */
    public void f(o params, p listener) {
        Currency currency;
        try {
            currency = Currency.getInstance(Locale.getDefault());
        } catch (IllegalArgumentException e) {
            currency = Currency.getInstance("USD");
        }
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
        format.setCurrency(currency);
        List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.skus) {
                JSONObject json = new JSONObject();
                json.put("productId", sku);
                json.put("type", params.type);
                json.put("price", format.format(0));
                json.put("price_amount_micros", 0L);
                json.put("price_currency_code", currency.getCurrencyCode());
                json.put("title", sku);
                json.put("description", "");
                details.add(new SkuDetails(json.toString()));
            }
        } catch (JSONException e) {
            listener.onSkuDetailsResponse(new h(6, e.toString()), null);
            return;
        }
        listener.onSkuDetailsResponse(new h(OK, ""), details);
    }

    /** Builder */
    public static class a {
        private n listener;

        private a() {
        }

        /** enablePendingPurchases */
        public c.a b() {
            return this;
        }

        /** setListener */
        public c.a c(n listener) {
            this.listener = listener;
            return this;
        }

        /** build */
        public c a() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new c(listener);
        }
    }
}
