/*
 * Stand-in for the Adjust purchase verification SDK (com.adjust.sdk.purchase.AdjustPurchase). Not the real SDK:
 * there is no verification service, so each purchase is answered (on the main thread) as one the service does not
 * know: not verified.
 */
package com.adjust.sdk.purchase;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AdjustPurchase {
    public static void verifyPurchase(String itemSku, String purchaseToken, String developerPayload,
            OnADJPVerificationFinished callback) {
        Log.i("AdjustPurchase", "verify " + itemSku + ": not verified (no verification service)");
        ADJPVerificationInfo info = new ADJPVerificationInfo(ADJPVerificationState.ADJPVerificationStateNotVerified,
                null, "Purchase " + itemSku + " not verified: unknown to the verification service");
        new Handler(Looper.getMainLooper()).post(() -> callback.onVerificationFinished(info));
    }
}
