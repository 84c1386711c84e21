// Stand-in for the ad service's com.facebook.ads.AdError. The stand-in has no network, so
// every load ends with NO_FILL.
package com.facebook.ads;

public class AdError {
    static final AdError NO_FILL = new AdError("No fill");

    private final String errorMessage;

    AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
