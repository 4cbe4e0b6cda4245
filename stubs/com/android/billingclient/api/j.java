/* Stand-in for Google Play Billing (com.android.billingclient.api), under the shrunk names this project calls. Not the real library. */
package com.android.billingclient.api;

/** ConsumeResponseListener */
public interface j {
    void onConsumeResponse(h billingResult, String purchaseToken);
}
