/* Stand-in for the Tapjoy SDK (com.tapjoy): only the members this project calls. Not the real SDK. */
package com.tapjoy;

public interface TJGetCurrencyBalanceListener {
    void onGetCurrencyBalanceResponse(String currencyName, int balance);

    void onGetCurrencyBalanceResponseFailure(String error);
}
