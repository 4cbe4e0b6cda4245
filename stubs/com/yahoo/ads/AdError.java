/* Stand-in for the Yahoo Mobile SDK (com.yahoo.ads): only the members this project calls. Not the real SDK. */
package com.yahoo.ads;

public class AdError {
    private final String who;
    private final String description;
    private final int errorCode;

    public AdError(String who, String description, int errorCode) {
        this.who = who;
        this.description = description;
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "AdError{who=" + who + ", description=" + description + ", errorCode=" + errorCode + "}";
    }
}
