/*
 * Entry point for showing a banner: showBanner wires up a new BannerLoader, BannerAdView,
 * controller and event forwarder for the given properties, adds the view to the app's container,
 * and starts loading.
 */
package cn.alletia.nga.plugin.tit.banner;

import cn.ninegame.library.util.log.Logger;
import cn.alletia.nga.ad.AdInfo;
import cn.alletia.nga.plugin.adtype.AbstractAdProvider;
import cn.alletia.nga.plugin.tit.loader.BannerLoader;
import cn.alletia.nga.properties.NGABannerProperties;

public class BannerPlugin extends AbstractAdProvider {
    private static final Logger LOG = Logger.getLogger(BannerPlugin.class.getName());
    /**
     * Package-private so that BannerEventForwarder can read it; it is replaced on each showBanner
     * call, so the forwarders of earlier banners read the newest loader.
     */
    BannerLoader bannerLoader;

    /**
     * 初始化数据
     *
     * @param banner  传递的参数
     */
    public final void showBanner(NGABannerProperties banner) {
        bannerLoader = new BannerLoader();
        bannerLoader.setAdData(AdInfo.fromProperties(banner).getAdData());
        BannerAdView bannerAdView = new BannerAdView(banner.getActivity(), banner);
        banner.getContainer().addView(bannerAdView);
        BannerControllerImpl controller = new BannerControllerImpl(this, banner, bannerAdView);
        BannerEventForwarder bannerEventForwarder = new BannerEventForwarder(this, banner, controller);
        // The listener is set before loadBanner, so events raised during the load reach the
        // forwarder.
        bannerAdView.setEventListener(bannerEventForwarder);
        bannerAdView.loadBanner();
    }
}
