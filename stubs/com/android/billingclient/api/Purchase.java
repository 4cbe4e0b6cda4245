/* Stand-in for Google Play Billing (com.android.billingclient.api), under the shrunk names this project calls. Not the real library. */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A purchase read from the store's JSON (orderId, packageName, productId, purchaseTime, purchaseToken, purchaseState, acknowledged) and its signature. */
public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    /** getDeveloperPayload */
    public String a() {
        return json.optString("developerPayload");
    }

    /** getOrderId */
    public String b() {
        return json.optString("orderId");
    }

    /** getOriginalJson */
    public String c() {
        return originalJson;
    }

    /** getPurchaseState: 1 PURCHASED, 2 PENDING (the JSON's state 4) */
    public int d() {
        return json.optInt("purchaseState", 1) == 4 ? 2 : 1;
    }

    /** getPurchaseToken */
    public String e() {
        return json.optString("token", json.optString("purchaseToken"));
    }

    /** getSignature */
    public String f() {
        return signature;
    }

    /** getSkus */
    public ArrayList<String> g() {
        ArrayList<String> skus = new ArrayList<>();
        JSONArray ids = json.optJSONArray("productIds");
        if (ids != null) {
            for (int ix = 0; ix < ids.length(); ix++) {
                skus.add(ids.optString(ix));
            }
        } else if (json.has("productId")) {
            skus.add(json.optString("productId"));
        }
        return skus;
    }

    /** isAcknowledged */
    public boolean h() {
        return json.optBoolean("acknowledged", true);
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }

    /** PurchasesResult */
    public static class a {
        private final List<Purchase> purchases;

        a(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        /** getPurchasesList */
        public List<Purchase> a() {
            return purchases;
        }
    }
}
