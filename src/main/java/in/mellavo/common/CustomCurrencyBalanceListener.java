/*
 * Tapjoy currency-balance callback that passes a received balance to Ads.updateTapjoyCash and
 * takes no further action on failure.
 */
package in.mellavo.common;

import com.tapjoy.TJGetCurrencyBalanceListener;

class CustomCurrencyBalanceListener implements TJGetCurrencyBalanceListener{
    @Override
    public void onGetCurrencyBalanceResponse(String currencyName, int balance) {
        String msg = "received " + currencyName + " total amount = " + balance;
        Ads.updateTapjoyCash(balance);
    }
    @Override
    public void onGetCurrencyBalanceResponseFailure(String argError) {
        String msg = "error " + argError;
    }
}
