/*
 * Controller the app receives with onReadyAd, letting it show or hide the banner view. closeAd
 * notifies the app listener only when the banner was visible, so repeated calls do nothing.
 */
package cn.alletia.nga.plugin.tit.banner;

import android.view.View;

import cn.alletia.nga.properties.NGABannerController;
import cn.alletia.nga.properties.NGABannerProperties;

final class BannerControllerImpl implements NGABannerController {
    private NGABannerProperties properties;
    private BannerAdView bannerView;

    BannerControllerImpl(BannerPlugin plugin, NGABannerProperties properties, BannerAdView bannerView) {
        this.properties = properties;
        this.bannerView = bannerView;
    }

    @Override
    public final void showAd() {
        if (bannerView.getVisibility() != View.VISIBLE) {
            bannerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void closeAd() {
        if (bannerView.getVisibility() == View.VISIBLE) {
            bannerView.setVisibility(View.GONE);
            properties.getListener().onCloseAd();
        }
    }
}
