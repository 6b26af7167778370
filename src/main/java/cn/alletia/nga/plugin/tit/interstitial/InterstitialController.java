package cn.alletia.nga.plugin.tit.interstitial;

import cn.alletia.nga.properties.NGAInsertController;

/**
 * The app's handle on a loaded interstitial: show puts the web view in its overlay, close and
 * cancel take it down.
 */
final class InterstitialController implements NGAInsertController {
    private final InterstitialAd interstitialAd;

    InterstitialController(InterstitialPlugin plugin, InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    @Override
    public final void showAd() {
        interstitialAd.reload();
    }

    @Override
    public final void closeAd() {
        interstitialAd.close();
    }

    @Override
    public final void cancelAd() {
        interstitialAd.close();
    }
}
