/*
 * Turns the interstitial SDK's callbacks into reported AdEvents and calls on the properties'
 * listener, reporting each event before the listener call. When an ad arrives, a random impression
 * id is stored in the AdInfo for these properties before AdReady is reported. The controller then
 * reaches the caller through onReadyAd. A failure reports errorCode with a fixed message.
 */
package cn.alletia.nga.plugin.afp.interstitial;

import cn.alletia.nga.ad.AdInfo;
import cn.alletia.nga.plugin.adevent.AdEvent;
import cn.alletia.nga.plugin.adevent.AdEventType;
import cn.alletia.nga.plugin.afp.event.AdEventReporter;
import cn.alletia.nga.properties.NGAInsertController;
import cn.alletia.nga.properties.NGAInsertProperties;

import com.qq.e.ads.interstitial.InterstitialADListener;

import java.util.UUID;

final class InsertListener implements InterstitialADListener {

	private NGAInsertProperties properties;

	private NGAInsertController controller;

	InsertListener(InterstitialProvider provider, NGAInsertProperties properties, NGAInsertController controller) {
		this.properties = properties;
		this.controller = controller;
	}

	@Override
	public final void onADReceive() {
		// The id is set first, so it exists before AdReady is reported.
		AdInfo.fromProperties(properties).setImpId(UUID.randomUUID().toString());
		AdEventReporter.getInstance().reportEvent(properties, new AdEvent(AdEventType.AdReady));
		properties.getListener().onReadyAd(controller);
	}

	@Override
	public final void onNoAD(int errorCode) {
		AdEventReporter.getInstance().reportEvent(properties,
				new AdEvent(AdEventType.AdLoadFail, errorCode, "Receive Ad Failed"));
		properties.getListener().onErrorAd(errorCode, "Receive Ad Failed");
	}

	/**
	 * Opening is not reported; the display is counted at onADExposure.
	 */
	@Override
	public final void onADOpened() {
	}

	@Override
	public final void onADExposure() {
		// Unlike the banner, exposure is reported without any visibility check.
		AdEventReporter.getInstance().reportEvent(properties, new AdEvent(AdEventType.AdShow));
		properties.getListener().onShowAd();
	}

	@Override
	public final void onADClicked() {
		AdEventReporter.getInstance().reportEvent(properties, new AdEvent(AdEventType.AdClick));
		properties.getListener().onClickAd();
	}

	@Override
	public final void onADLeftApplication() {
	}

	@Override
	public final void onADClosed() {
		AdEventReporter.getInstance().reportEvent(properties, new AdEvent(AdEventType.AdClose));
		properties.getListener().onCloseAd();
	}
}
