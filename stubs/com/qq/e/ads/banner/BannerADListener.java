// Part of the plain stand-in for the GDT ad SDK (com.qq.e; not the real SDK): banner callbacks.
package com.qq.e.ads.banner;

/** Banner callbacks, all on the main thread. */
public interface BannerADListener {

    void onNoAD(int errorCode);

    void onADReceiv();

    void onADExposure();

    void onADClosed();

    void onADClicked();

    void onADLeftApplication();

    void onADOpenOverlay();

    void onADCloseOverlay();
}
