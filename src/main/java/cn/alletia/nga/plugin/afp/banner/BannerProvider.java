/*
 * Builds a banner view for the configured app and position ids and adds it, hidden, to the
 * properties' container. It then attaches a listener holding a controller and starts loading. The
 * banner stays hidden until the caller calls showAd on the controller it receives.
 */
package cn.alletia.nga.plugin.afp.banner;

import android.view.View;

import cn.alletia.nga.ad.AdInfo;
import cn.alletia.nga.plugin.adtype.AbstractAdProvider;
import cn.alletia.nga.properties.NGABannerProperties;

import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerView;

public final class BannerProvider extends AbstractAdProvider {

	public BannerProvider() {
		
	}

	public final void loadBanner(NGABannerProperties properties) {
		BannerView bv = new BannerView(
				properties.getActivity(),
				ADSize.BANNER,
				AdInfo.fromProperties(properties).getAppId(),
				AdInfo.fromProperties(properties).getPosId());
		// The container must be non-null here.
		properties.getContainer().addView(bv);

		// 设置广告轮播时间，单位为s
		bv.setRefresh(30);
		// 设置是否展示关闭按钮
		bv.setShowClose(true);
		bv.setVisibility(View.GONE);// 先将广告View隐藏

		final BannerController controller = new BannerController(this, bv, properties);
		// 设置广告监听器
		bv.setADListener(new BannerListener(this, properties, controller));
		// The listener is attached before loadAD, so no early callback is lost.
		bv.loadAD();
	}
}
