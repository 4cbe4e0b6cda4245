/* Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads.Ad): what an AdListener is told about.
   Not the real SDK. */
package com.amazon.device.ads;

public interface Ad {
}
