/* Stand-in for the Facebook SDK's Graph error (com.facebook.FacebookRequestError). Not the real SDK. */
package com.facebook;

public final class FacebookRequestError {
    private final String errorMessage;

    public FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
