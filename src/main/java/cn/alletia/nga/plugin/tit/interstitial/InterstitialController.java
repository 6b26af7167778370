package cn.alletia.nga.plugin.tit.interstitial;

import cn.alletia.nga.plugin.adevent.AdEvent;
import cn.alletia.nga.plugin.adevent.AdEventType;
import cn.alletia.nga.properties.NGAInsertController;

/**
 * The app's handle on a loaded interstitial: show puts the web view in its overlay, close takes it
 * down as the page's close does (listener, stat, tracking), cancel takes it down silently.
 */
final class InterstitialController implements NGAInsertController {
    private final InterstitialAd interstitialAd;

    /**
     * The plugin argument is not kept.
     */
    InterstitialController(InterstitialPlugin plugin, InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    @Override
    public final void showAd() {
        interstitialAd.show();
    }

    @Override
    public final void closeAd() {
        // Goes through the ad's event path, so the app sees the same close as when the page closes
        // it.
        interstitialAd.onAdEvent(new AdEvent(AdEventType.AdClose));
    }

    @Override
    public final void cancelAd() {
        // Takes the ad down without an AdClose event.
        interstitialAd.close();
    }
}
