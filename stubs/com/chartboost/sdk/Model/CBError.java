// Plain stand-in for the Chartboost ad service's error types (outside code, written for this project
// in stubs/; not the real SDK).
package com.chartboost.sdk.Model;

public final class CBError {

    private CBError() {
    }

    /** Why an interstitial could not be had. */
    public enum CBImpressionError {
        /** No session: startWithAppId was not given an app id and signature. */
        NOT_STARTED,
        /** showInterstitial at a location with nothing cached. */
        NO_AD_CACHED
    }
}
