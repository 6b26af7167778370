/*
 * Creates an interstitial ad for the configured app and position ids, attaches a listener holding
 * its controller, and starts loading. The caller gets the controller through onReadyAd.
 */
package cn.alletia.nga.plugin.afp.interstitial;

import cn.alletia.nga.ad.AdInfo;
import cn.alletia.nga.plugin.provider.AbstractInsertProvider;
import cn.alletia.nga.properties.NGAInsertProperties;

import com.qq.e.ads.interstitial.InterstitialAD;

public final class InterstitialProvider extends AbstractInsertProvider {

	public InterstitialProvider() {
	}

	public final void loadInsert(NGAInsertProperties properties) {
		InterstitialAD iad = new InterstitialAD(properties.getActivity(),
				AdInfo.fromProperties(properties).getAppId(),
				AdInfo.fromProperties(properties).getPosId());

		final InsertController controller = new InsertController(this, iad);
		// The listener is set before loadAD so the receive or failure callback is not missed.
		iad.setADListener(new InsertListener(this, properties, controller));
		iad.loadAD();
	}
}
