/* Stand-in for Google Play Billing (com.android.billingclient.api), under the shrunk names this project calls. Not the real library. */
package com.android.billingclient.api;

import java.util.List;

/** PurchasesUpdatedListener */
public interface n {
    void onPurchasesUpdated(h billingResult, List<Purchase> purchases);
}
