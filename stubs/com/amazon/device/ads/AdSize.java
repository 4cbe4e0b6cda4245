/* Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads.AdSize). Not the real SDK. */
package com.amazon.device.ads;

public class AdSize {
    public static final AdSize SIZE_320x50 = new AdSize();
}
