/* Stand-in for the ironSource mediation SDK (com.ironsource): only the members this project calls, under the obfuscated names the project uses. Not the real SDK. */
package com.ironsource.mediationsdk.a;

import com.ironsource.mediationsdk.model.ProviderSettings;

import java.util.ArrayList;

import org.json.JSONObject;

/** Base of an ad network's config: its settings and the checks that validate them. */
public abstract class a_2 {
    protected final String mProviderName;
    protected final ProviderSettings mProviderSettings = new ProviderSettings();

    protected a_2(String providerName) {
        mProviderName = providerName;
    }

    /** "maxAdsPerIteration" from the rewarded video settings; no limit when unset. */
    protected int getMaxRVAdsPerIterationToPresent() {
        return mProviderSettings.b().optInt("maxAdsPerIteration", Integer.MAX_VALUE);
    }

    protected int getMaxISAdsPerIterationToPresent() {
        return mProviderSettings.d().optInt("maxAdsPerIteration", Integer.MAX_VALUE);
    }

    protected void validateMaxVideos(int maxVideos, c errorBuilder) {
        if (maxVideos < 0) {
            errorBuilder.a(com.ironsource.mediationsdk.utils.a_2.b("maxVideos", mProviderName, "must be >= 0, was " + maxVideos));
        }
    }

    protected void validateNonEmptyString(String field, String value, c errorBuilder) {
        if (value == null || value.trim().isEmpty()) {
            errorBuilder.a(com.ironsource.mediationsdk.utils.a_2.b(field, mProviderName, "empty"));
        }
    }

    protected abstract ArrayList<String> initializeMandatoryFields();

    protected abstract ArrayList<String> initializeOptionalFields();

    protected abstract void validateOptionalField(JSONObject configObject, String field, c errorBuilder);

    protected abstract void validateMandatoryField(JSONObject configObject, String field, c errorBuilder);

    protected abstract void adapterPostValidation(JSONObject adapterConfig, c errorBuilder);
}
