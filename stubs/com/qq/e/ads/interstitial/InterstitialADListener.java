// Part of the plain stand-in for the GDT ad SDK (com.qq.e; not the real SDK): interstitial callbacks.
package com.qq.e.ads.interstitial;

/** Interstitial callbacks, all on the main thread. */
public interface InterstitialADListener {

    void onADReceive();

    void onNoAD(int errorCode);

    void onADOpened();

    void onADExposure();

    void onADClicked();

    void onADLeftApplication();

    void onADClosed();
}
