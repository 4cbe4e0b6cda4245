/* Stand-in for the AppLovin MAX SDK (com.applovin.mediation.MaxMediatedNetworkInfo): a network's name.
   Not the real SDK. */
package com.applovin.mediation;

public class MaxMediatedNetworkInfo {
    private final String name;

    public MaxMediatedNetworkInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
