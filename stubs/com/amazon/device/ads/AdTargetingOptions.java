/* Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads.AdTargetingOptions): no targeting is
   set by the code. Not the real SDK. */
package com.amazon.device.ads;

public class AdTargetingOptions {
}
