/* Stand-in for the Facebook Audience Network SDK (com.facebook.ads): only the members this project calls. Not the real SDK. */
package com.facebook.ads;

public final class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
    public static final AdSize BANNER_HEIGHT_90 = new AdSize();
}
