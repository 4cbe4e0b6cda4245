/* Stand-in for the ironSource mediation SDK (com.ironsource): only the members this project calls, under the obfuscated names the project uses. Not the real SDK. */
package com.ironsource.mediationsdk.utils;

import com.ironsource.mediationsdk.logger.IronSourceError;

/** Builds SDK errors. */
public class a_2 {
    private static final int ERROR_CODE_INVALID_KEY_VALUE = 506;

    /** The error for an invalid config value: key, provider and an optional detail. */
    public static IronSourceError b(String key, String provider, String detail) {
        return new IronSourceError(ERROR_CODE_INVALID_KEY_VALUE,
                provider + " - " + key + " value is not valid" + (detail == null ? "" : " - " + detail));
    }
}
