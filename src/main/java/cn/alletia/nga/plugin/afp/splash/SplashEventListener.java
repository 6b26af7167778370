/*
 * Translates splash SDK callbacks into AdEvents. Each event is first reported for statistics
 * through the afp AdEventReporter and then passed on to the listener held by the welcome
 * properties. The latest countdown value from onADTick is kept so the close event can carry the
 * time that remained.
 */
package cn.alletia.nga.plugin.afp.splash;

import cn.alletia.nga.plugin.adevent.AdEvent;
import cn.alletia.nga.plugin.adevent.AdEventType;
import cn.alletia.nga.plugin.afp.event.AdEventReporter;
import cn.alletia.nga.properties.NGAWelcomeProperties;

import com.qq.e.ads.splash.SplashADListener;

final class SplashEventListener implements SplashADListener {

    private NGAWelcomeProperties welcomeProperties;
    /**
     * Remaining countdown in milliseconds from the latest tick; if no tick arrives before
     * dismissal, the close event reports "0".
     */
    private long millisUntilFinished = 0;

    SplashEventListener(SplashAdPlugin plugin, NGAWelcomeProperties welcomeProperties) {
        this.welcomeProperties = welcomeProperties;
    }

    @Override
    public final void onADDismissed() {
        AdEvent adEvent = new AdEvent(AdEventType.AdClose);
        adEvent.putExtra("millisUntilFinished", String.valueOf(this.millisUntilFinished));
        AdEventReporter.getInstance().reportEvent(welcomeProperties, adEvent);
        welcomeProperties.getListener().onCloseAd();
    }

    @Override
    public final void onNoAD(int code) {
        // The SDK's error code is passed through unchanged, paired with a fixed message, both in
        // the statistic and in onErrorAd.
        String message = "Receive Ad Failed";
        AdEvent event = new AdEvent(AdEventType.AdLoadFail, code, message);
        AdEventReporter.getInstance().reportEvent(welcomeProperties, event);
        welcomeProperties.getListener().onErrorAd(code, message);
    }

    @Override
    public final void onADPresent() {
        // One present callback yields two events in order, ready then show, each reported before
        // the app listener hears of it; onReadyAd receives null rather than a controller.
        AdEvent adEvent = new AdEvent(AdEventType.AdReady);
        AdEventReporter.getInstance().reportEvent(welcomeProperties, adEvent);
        welcomeProperties.getListener().onReadyAd(null);

        adEvent = new AdEvent(AdEventType.AdShow);
        AdEventReporter.getInstance().reportEvent(welcomeProperties, adEvent);
        welcomeProperties.getListener().onShowAd();
    }

    @Override
    public final void onADClicked() {
        AdEvent adEvent = new AdEvent(AdEventType.AdClick);
        AdEventReporter.getInstance().reportEvent(welcomeProperties, adEvent);
        welcomeProperties.getListener().onClickAd();
    }

    @Override
    public final void onADTick(long millisUntilFinished) {
        this.millisUntilFinished = millisUntilFinished;
        welcomeProperties.getListener().onTimeTickAd(millisUntilFinished);
    }

}
