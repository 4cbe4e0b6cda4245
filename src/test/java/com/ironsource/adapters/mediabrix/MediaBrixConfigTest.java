/*
 * Feeds one settings object through MediaBrixConfig's mandatory-field checks and then its
 * optional-field checks. Every reported IronSourceError is collected in the order it arrives.
 * Exactly three errors are expected, for baseUrl, zone and maxAdsPerSession.
 */
package com.ironsource.adapters.mediabrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ironsource.mediationsdk.a.c;
import com.ironsource.mediationsdk.logger.IronSourceError;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaBrixConfigTest {

    /** ironSource validates MediaBrix's settings: each missing, empty or mistyped value is one error. */
    @Test
    public void settingsAreValidated() throws Exception {
        MediaBrixConfig config = new MediaBrixConfig();
        List<String> errors = new ArrayList<>();
        // The overridden method records each reported error's text.
        c result = new c() {
            @Override
            public void a(IronSourceError error) {
                errors.add(error.toString());
            }
        };
        // appId is a normal string. baseUrl is blank, zone is a number, and maxAdsPerSession is a
        // non-numeric string. requestUrl is a number, yet the assertions expect no error for it.
        JSONObject settings = new JSONObject().put("appId", "app_1").put("baseUrl", " ").put("zone", 7)
                .put("maxAdsPerSession", "many").put("requestUrl", 3);
        for (String field : config.initializeMandatoryFields()) {
            config.validateMandatoryField(settings, field, result);
        }
        for (String field : config.initializeOptionalFields()) {
            config.validateOptionalField(settings, field, result);
        }
        assertEquals(3, errors.size());
        assertTrue(errors.get(0).contains("baseUrl") && errors.get(1).contains("zone")
                && errors.get(2).contains("maxAdsPerSession"));
    }
}
