/*
 * Starts loading an interstitial ad. Each loadAd call replaces the shared BannerLoader with a new
 * one fed with the ad data, then builds an InterstitialAd and its InterstitialController. It sets
 * an InterstitialEventForwarder as the ad's listener and starts the load.
 */
package cn.alletia.nga.plugin.tit.interstitial;

import cn.ninegame.library.util.log.Logger;
import cn.alletia.nga.ad.AdInfo;
import cn.alletia.nga.plugin.provider.AbstractInsertProvider;
import cn.alletia.nga.plugin.tit.loader.BannerLoader;
import cn.alletia.nga.properties.NGAInsertProperties;

public class InterstitialPlugin extends AbstractInsertProvider {

    /**
     * Package-private and read by InterstitialEventForwarder when each event arrives; because
     * every loadAd replaces it, forwarders from an earlier load then use the new loader.
     */
    BannerLoader bannerLoader;

    static {
        Logger.getLogger(InterstitialPlugin.class.getName());
    }

    @Override
    public final void loadAd(NGAInsertProperties properties) {
        bannerLoader = new BannerLoader();
        AdInfo adInfo = AdInfo.fromProperties(properties);
        bannerLoader.setAdData(adInfo.getAdData());
        InterstitialAd interstitial = new InterstitialAd(properties.getActivity(), properties);
        InterstitialController controller = new InterstitialController(this, interstitial);
        // The listener is set before load so that events raised during loading reach the
        // forwarder.
        interstitial.setListener(new InterstitialEventForwarder(this, properties, controller));
        interstitial.load();
    }
}
