/* Stand-in for the Facebook SDK's exception (com.facebook.FacebookException). Not the real SDK. */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
