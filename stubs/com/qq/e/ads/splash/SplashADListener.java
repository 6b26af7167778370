// Part of the plain stand-in for the GDT ad SDK (com.qq.e; not the real SDK): splash callbacks.
package com.qq.e.ads.splash;

/** Splash callbacks, all on the main thread. */
public interface SplashADListener {

    void onADDismissed();

    void onNoAD(int errorCode);

    void onADPresent();

    void onADClicked();

    void onADTick(long millisUntilFinished);
}
