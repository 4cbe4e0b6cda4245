/* Stand-in for the Amazon Publisher Services / Mobile Ads SDK (com.amazon.device.ads.AdError): why a
   bid or an ad load failed. Not the real SDK. */
package com.amazon.device.ads;

public class AdError {

    public enum ErrorCode {
        REQUEST_ERROR
    }

    private final ErrorCode code;
    private final String message;

    public AdError(ErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public ErrorCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", message=" + message + "}";
    }
}
