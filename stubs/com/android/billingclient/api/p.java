/* Stand-in for Google Play Billing (com.android.billingclient.api), under the shrunk names this project calls. Not the real library. */
package com.android.billingclient.api;

import java.util.List;

/** SkuDetailsResponseListener */
public interface p {
    void onSkuDetailsResponse(h billingResult, List<SkuDetails> skuDetailsList);
}
