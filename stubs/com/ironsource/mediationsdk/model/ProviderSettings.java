/* Stand-in for the ironSource mediation SDK (com.ironsource): only the members this project calls, under the obfuscated names the project uses. Not the real SDK. */
package com.ironsource.mediationsdk.model;

import org.json.JSONObject;

/** One ad network's settings: b() for rewarded video, d() for interstitials. */
public class ProviderSettings {
    private final JSONObject rewardedVideoSettings = new JSONObject();
    private final JSONObject interstitialSettings = new JSONObject();

    public JSONObject b() {
        return rewardedVideoSettings;
    }

    public JSONObject d() {
        return interstitialSettings;
    }
}
