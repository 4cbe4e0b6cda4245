/* Stand-in for the SafeDK SDK internals (com.safedk.android): only the members this project calls. Not the real SDK. */
package com.safedk.android.internal.partials;

public final class FilesBridge {
    /** Whether the SDK may use files; no SDK is disabled here (there is no SafeDK server configuration). */
    public static boolean isFilesEnabled(String sdkPackage) {
        return true;
    }
}
