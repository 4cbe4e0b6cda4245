/* Stand-in for the Adjust purchase SDK's result states (com.adjust.sdk.purchase.ADJPVerificationState). Not the real SDK. */
package com.adjust.sdk.purchase;

public enum ADJPVerificationState {
    ADJPVerificationStatePassed,
    ADJPVerificationStateFailed,
    ADJPVerificationStateUnknown,
    ADJPVerificationStateNotVerified
}
