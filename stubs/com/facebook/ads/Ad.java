/* Stand-in for the Facebook Audience Network SDK (com.facebook.ads): only the members this project calls. Not the real SDK. */
package com.facebook.ads;

public interface Ad {
    void loadAd();

    void destroy();
}
