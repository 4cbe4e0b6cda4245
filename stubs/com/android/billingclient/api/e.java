/* Stand-in for Google Play Billing (com.android.billingclient.api), under the shrunk names this project calls. Not the real library. */
package com.android.billingclient.api;

/** BillingClientStateListener */
public interface e {
    void onBillingSetupFinished(h billingResult);

    void onBillingServiceDisconnected();
}
