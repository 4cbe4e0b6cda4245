/* Stand-in for Google Play services base (com.google.android.gms.common.api): only the members this project calls. Not the real library. */
package com.google.android.gms.common.api;

/** A failed Google API call, with its Status. */
public class ApiException extends Exception {
    private final Status status;

    public ApiException(Status status) {
        super(status.getStatusCode() + ": " + (status.getStatusMessage() != null ? status.getStatusMessage() : ""));
        this.status = status;
    }

    public int getStatusCode() {
        return status.getStatusCode();
    }
}
