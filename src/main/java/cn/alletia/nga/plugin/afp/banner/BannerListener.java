/*
 * Turns the banner SDK's callbacks into reported AdEvents and calls on the properties' listener,
 * reporting each event before the matching listener call. When an ad arrives, a random impression
 * id is stored in the AdInfo for these properties before AdReady is reported. The caller then
 * receives the controller through onReadyAd. A load failure reports errorCode with a fixed
 * message.
 */
package cn.alletia.nga.plugin.afp.banner;

import android.view.View;

import cn.alletia.nga.ad.AdInfo;
import cn.alletia.nga.plugin.adevent.AdEvent;
import cn.alletia.nga.plugin.adevent.AdEventType;
import cn.alletia.nga.plugin.afp.event.AdEventReporter;
import cn.alletia.nga.properties.NGABannerController;
import cn.alletia.nga.properties.NGABannerProperties;

import com.qq.e.ads.banner.BannerADListener;

import java.util.UUID;

final class BannerListener implements BannerADListener {

	private NGABannerProperties properties;
	private NGABannerController controller;

	BannerListener(BannerProvider provider, NGABannerProperties properties, NGABannerController controller) {
		this.properties = properties;
		this.controller = controller;
	}

	@Override
	public final void onADExposure() {
		// The exposure counts only while the container exists and is visible; otherwise nothing is
		// reported and the listener is not told.
		if (properties.getContainer() != null && properties.getContainer().getVisibility() == View.VISIBLE) {
			AdEventReporter.getInstance().reportEvent(properties, new AdEvent(AdEventType.AdShow));
			properties.getListener().onShowAd();
		}
	}

	@Override
	public final void onADClicked() {
		AdEventReporter.getInstance().reportEvent(properties, new AdEvent(AdEventType.AdClick));
		properties.getListener().onClickAd();
	}

	@Override
	public final void onADClosed() {
		AdEventReporter.getInstance().reportEvent(properties, new AdEvent(AdEventType.AdClose));
		properties.getListener().onCloseAd();
	}

	/**
	 * The overlay and leave-application callbacks are ignored.
	 */
	@Override
	public final void onADLeftApplication() {

	}

	@Override
	public final void onADOpenOverlay() {

	}

	@Override
	public final void onADCloseOverlay() {

	}

	@Override
	public final void onADReceiv() {
		// A new id is set on each receipt, so every refreshed banner gets its own id before
		// AdReady is reported.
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

}
