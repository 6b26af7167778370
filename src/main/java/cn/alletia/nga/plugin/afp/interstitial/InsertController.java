/*
 * Gives the caller control of an interstitial: showAd displays it, closeAd closes its popup
 * window, and cancelAd does nothing.
 */
package cn.alletia.nga.plugin.afp.interstitial;

import cn.alletia.nga.properties.NGAInsertController;

import com.qq.e.ads.interstitial.InterstitialAD;

final class InsertController implements NGAInsertController {

	private InterstitialAD interstitialAd;

	InsertController(InterstitialProvider provider, InterstitialAD iad) {
		this.interstitialAd = iad;
	}

	@Override
	public final void showAd() {
		// Meant for use after onReadyAd has handed over this controller.
		interstitialAd.show(); // 展示插屏广告
	}

	@Override
	public final void cancelAd() {
	}

	@Override
	public final void closeAd() {
		interstitialAd.closePopupWindow();
	}

}
