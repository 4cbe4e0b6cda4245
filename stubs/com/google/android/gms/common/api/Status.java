/* Stand-in for Google Play services base (com.google.android.gms.common.api): only the members this project calls. Not the real library. */
package com.google.android.gms.common.api;

/** A status code (CommonStatusCodes: 0 SUCCESS, 4 SIGN_IN_REQUIRED ...) and its message. */
public final class Status {
    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }
}
