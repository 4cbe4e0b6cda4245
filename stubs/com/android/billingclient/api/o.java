/* Stand-in for Google Play Billing (com.android.billingclient.api), under the shrunk names this project calls. Not the real library. */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** SkuDetailsParams */
public class o {
    final List<String> skus;
    final String type;

    private o(List<String> skus, String type) {
        this.skus = skus;
        this.type = type;
    }

    /** newBuilder */
    public static o.a c() {
        return new o.a();
    }

    public static class a {
        private List<String> skus = new ArrayList<>();
        private String type;

        /** setSkusList */
        public o.a b(List<String> skus) {
            this.skus = new ArrayList<>(skus);
            return this;
        }

        /** setType */
        public o.a c(String type) {
            this.type = type;
            return this;
        }

        /** build */
        public o a() {
            return new o(skus, type);
        }
    }
}
