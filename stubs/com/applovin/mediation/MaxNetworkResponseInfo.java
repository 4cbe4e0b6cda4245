/* Stand-in for the AppLovin MAX SDK (com.applovin.mediation.MaxNetworkResponseInfo): one network's
   answer in a waterfall. Not the real SDK. */
package com.applovin.mediation;

import android.os.Bundle;

/**
 * Returns the constructor values unchanged; its load-state enum has only AD_LOADED, while the SDK
 * also defines not-attempted and failed-to-load states.
 */
public class MaxNetworkResponseInfo {

    public enum AdLoadState {
        AD_LOADED
    }

    private final AdLoadState adLoadState;
    private final MaxMediatedNetworkInfo mediatedNetwork;
    private final Bundle credentials;
    private final long latencyMillis;

    public MaxNetworkResponseInfo(AdLoadState adLoadState, MaxMediatedNetworkInfo mediatedNetwork, Bundle credentials, long latencyMillis) {
        this.adLoadState = adLoadState;
        this.mediatedNetwork = mediatedNetwork;
        this.credentials = credentials;
        this.latencyMillis = latencyMillis;
    }

    public AdLoadState getAdLoadState() {
        return adLoadState;
    }

    public MaxMediatedNetworkInfo getMediatedNetwork() {
        return mediatedNetwork;
    }

    public Bundle getCredentials() {
        return credentials;
    }

    public long getLatencyMillis() {
        return latencyMillis;
    }
}
