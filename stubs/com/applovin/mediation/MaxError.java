/* Stand-in for the AppLovin MAX SDK (com.applovin.mediation.MaxError): a code and message, as built.
   Not the real SDK. */
package com.applovin.mediation;

import java.util.ArrayList;

public class MaxError {
    private final int code;
    private final String message;
    private final MaxAdWaterfallInfo waterfall;

    public MaxError(int code, String message) {
        this(code, message, new MaxAdWaterfallInfo("", "", 0, new ArrayList<>()));
    }

    public MaxError(int code, String message, MaxAdWaterfallInfo waterfall) {
        this.code = code;
        this.message = message;
        this.waterfall = waterfall;
    }

    public String getMessage() {
        return message;
    }

    public MaxAdWaterfallInfo getWaterfall() {
        return waterfall;
    }

    @Override
    public String toString() {
        return "MaxError{code=" + code + ", message=\"" + message + "\"}";
    }
}
