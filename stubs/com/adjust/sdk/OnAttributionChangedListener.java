/* Stand-in for the Adjust SDK's attribution listener (com.adjust.sdk.OnAttributionChangedListener). Not the real SDK. */
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
