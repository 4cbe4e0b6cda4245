/* Stand-in for Google Play Billing (com.android.billingclient.api), under the shrunk names this project calls. Not the real library. */
package com.android.billingclient.api;

/** ConsumeParams */
public class i {
    final String purchaseToken;

    private i(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    /** newBuilder */
    public static i.a b() {
        return new i.a();
    }

    public static class a {
        private String purchaseToken;

        /** setPurchaseToken */
        public i.a b(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        /** build */
        public i a() {
            return new i(purchaseToken);
        }
    }
}
