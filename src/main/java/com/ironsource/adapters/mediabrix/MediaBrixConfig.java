/*
 * Supplies the MediaBrix settings to the mediation layer: the getters pull appId, baseUrl and zone
 * out of the settings objects returned by mProviderSettings.b() and d(). The overridden hooks tell
 * the base class a_2 which keys are required or optional and how each is checked. The two validate
 * methods receive one key per call, with the config JSONObject and an error sink of type c. Any
 * exception while reading or checking a key becomes one call to errorBuilder.a built from the key
 * and provider name. adapterPostValidation adds no further checks.
 */
package com.ironsource.adapters.mediabrix;

import com.ironsource.mediationsdk.a.a_2;
import com.ironsource.mediationsdk.a.c;

import java.util.ArrayList;

import org.json.JSONObject;

public class MediaBrixConfig extends a_2 {

    private static final String PROVIDER_NAME = "MediaBrix";
    private static final String APP_ID   = "appId";
    private static final String BASE_URL = "baseUrl";
    private static final String ZONE     = "zone";

    MediaBrixConfig() {
        super(PROVIDER_NAME);
    }

    /**
     * optString gives an empty string, not null, when appId is absent, so callers see "" for a
     * missing value and never a null.
     */
    public String getAppId(){
        return mProviderSettings.b().optString(APP_ID);
    }

    public String getBaseUrl(){
        return mProviderSettings.b().optString(BASE_URL);
    }

    /**
     * The same ZONE key serves both ad types: the RV zone is read from b() and the IS zone from
     * d(), so the two values can differ.
     */
    public String getRVZone(){
        return mProviderSettings.b().optString(ZONE);
    }

    public String getISZone(){
        return mProviderSettings.d().optString(ZONE);
    }

    int getMaxRVAdsPerIteration(){
        return getMaxRVAdsPerIterationToPresent();
    }

    int getMaxISAdsPerIteration(){
        return getMaxISAdsPerIterationToPresent();
    }

    @Override
    protected ArrayList<String> initializeMandatoryFields() {
        ArrayList<String> mandatoryFields = new ArrayList<>();
        mandatoryFields.add(APP_ID);
        mandatoryFields.add(BASE_URL);
        mandatoryFields.add(ZONE);

        return mandatoryFields;
    }

    @Override
    protected ArrayList<String> initializeOptionalFields() {
        ArrayList<String> optionalFields = new ArrayList<>();
        optionalFields.add("maxAdsPerSession");
        optionalFields.add("maxAdsPerIteration");
        optionalFields.add("requestUrl");

        return optionalFields;
    }

    @Override
    protected void validateOptionalField(JSONObject configObject, String field, c errorBuilder) {
        try {
            if ("maxAdsPerSession".equals(field)) {
                // getInt throws if the key is missing or its value cannot be read as an int
                // (org.json also accepts numeric strings such as "5"). Either case lands in the
                // catch below.
                validateMaxVideos(configObject.getInt(field), errorBuilder);
            }
        } catch (Throwable e) {
            errorBuilder.a((com.ironsource.mediationsdk.utils.a_2.b(field, PROVIDER_NAME, null)));
        }
    }

    @Override
    protected void validateMandatoryField(JSONObject configObject, String field, c errorBuilder) {
        try {
            // The cast makes any non-String value throw ClassCastException, e.g. an appId given as
            // the number 123. JSONObject.get throws JSONException for a missing key. Both end in
            // the catch, which reports the field by name.
            String configString = (String) configObject.get(field);
            if (APP_ID.equals(field)) {
                validateAppId(configString, errorBuilder);
            } else if (BASE_URL.equals(field)) {
                validateBaseUrl(configString, errorBuilder);
            } else if (ZONE.equals(field)) {
                validateZone(configString, errorBuilder);
            }
        } catch (Throwable e) {
            // Catching Throwable means an exception from a validate helper also produces this same
            // single entry built from the field and the provider name.
            errorBuilder.a((com.ironsource.mediationsdk.utils.a_2.b(field, PROVIDER_NAME, null)));
        }

    }

    @Override
    protected void adapterPostValidation(JSONObject adapterConfig, c errorBuilder) {

    }

    private void validateAppId(String appId, c errorBuilder) {
        validateNonEmptyString(APP_ID, appId, errorBuilder);
    }

    private void validateBaseUrl(String baseUrl, c errorBuilder) {
        validateNonEmptyString(BASE_URL, baseUrl, errorBuilder);
    }

    private void validateZone(String zone, c errorBuilder) {
        validateNonEmptyString(ZONE, zone, errorBuilder);
    }

}
