/*
 * Lets the caller show or hide a banner view that loadBanner created hidden, telling the listener
 * when it is closed.
 */
package cn.alletia.nga.plugin.afp.banner;

import android.view.View;

import cn.alletia.nga.properties.NGABannerController;
import cn.alletia.nga.properties.NGABannerProperties;

import com.qq.e.ads.banner.BannerView;

final class BannerController implements NGABannerController {

	private BannerView bannerView;
	private NGABannerProperties properties;


	BannerController(BannerProvider provider, BannerView bv, NGABannerProperties properties) {
		this.bannerView = bv;
		this.properties = properties;
	}

	@Override
	public final void showAd() {
		// This is the step that makes the banner visible after onReadyAd hands over this
		// controller.
		bannerView.setVisibility(View.VISIBLE);// 设置为可见
	}

	@Override
	public final void closeAd() {
		// Closing a banner that is already hidden and not activated neither changes it nor calls
		// onCloseAd again.
		if (bannerView.getVisibility() == View.VISIBLE || bannerView.isActivated()) {
			bannerView.setVisibility(View.GONE);
			properties.getListener().onCloseAd();
		}
	}

}
