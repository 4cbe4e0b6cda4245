/* Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads.AdProperties): passed with onAdLoaded;
   the code reads nothing from it. Not the real SDK. */
package com.amazon.device.ads;

public class AdProperties {
}
