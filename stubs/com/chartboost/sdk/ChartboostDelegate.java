// Plain stand-in for the Chartboost ad service's callback class (outside code, written for this
// project in stubs/; not the real SDK).
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

/**
 * The callbacks of the interstitial at a location; each does nothing unless overridden.
 */
public abstract class ChartboostDelegate {

    public void didCacheInterstitial(String location) {
    }

    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
    }

    public void willDisplayInterstitial(String location) {
    }

    public void didDisplayInterstitial(String location) {
    }

    public void didClickInterstitial(String location) {
    }

    public void didCloseInterstitial(String location) {
    }

    public void didDismissInterstitial(String location) {
    }
}
