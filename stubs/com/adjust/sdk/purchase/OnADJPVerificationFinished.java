/* Stand-in for the Adjust purchase SDK's callback (com.adjust.sdk.purchase.OnADJPVerificationFinished). Not the real SDK. */
package com.adjust.sdk.purchase;

public interface OnADJPVerificationFinished {
    void onVerificationFinished(ADJPVerificationInfo info);
}
