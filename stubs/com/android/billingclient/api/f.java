/* Stand-in for Google Play Billing (com.android.billingclient.api), under the shrunk names this project calls. Not the real library. */
package com.android.billingclient.api;

/** BillingFlowParams */
public class f {
    final SkuDetails skuDetails;

    private f(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    /** newBuilder */
    public static f.a b() {
        return new f.a();
    }

    public static class a {
        private SkuDetails skuDetails;

        /** setSkuDetails */
        public f.a b(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        /** build */
        public f a() {
            return new f(skuDetails);
        }
    }
}
