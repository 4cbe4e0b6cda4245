/* Stand-in for Google Play Billing (com.android.billingclient.api), under the shrunk names this project calls. Not the real library. */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** One product as the store describes it, read from its JSON (productId, type, price, price_amount_micros ...). */
public class SkuDetails {
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.json = new JSONObject(jsonSkuDetails);
    }

    /** getPrice */
    public String a() {
        return json.optString("price");
    }

    /** getPriceAmountMicros */
    public long b() {
        return json.optLong("price_amount_micros");
    }

    /** getPriceCurrencyCode */
    public String c() {
        return json.optString("price_currency_code");
    }

    /** getSku */
    public String d() {
        return json.optString("productId");
    }
}
