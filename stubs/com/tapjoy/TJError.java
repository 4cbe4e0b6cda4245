/* Stand-in for the Tapjoy SDK (com.tapjoy): only the members this project calls. Not the real SDK. */
package com.tapjoy;

public class TJError {
    public final int code;
    public final String message;

    public TJError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
