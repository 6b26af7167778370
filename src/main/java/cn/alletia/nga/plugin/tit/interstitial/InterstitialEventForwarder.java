/*
 * Relays the events of one interstitial ad to the app's listener in NGAInsertProperties, using the
 * plugin's BannerLoader to decide which events are passed on. For each event it first selects the
 * matching seat bid in the ad info and adds an adIndex extra, then reports the event through
 * AdEventReporter. Ready and fail events are recorded and passed on only when the loader allows
 * it. A show event is passed on only while the loader is not yet marked shown, and is then
 * recorded. Click and close events are always passed on.
 */
package cn.alletia.nga.plugin.tit.interstitial;

import cn.alletia.nga.ad.AdInfo;
import cn.alletia.nga.plugin.adevent.AdEvent;
import cn.alletia.nga.plugin.adevent.AdEventListener;
import cn.alletia.nga.plugin.adevent.AdEventType;
import cn.alletia.nga.plugin.tit.stat.AdEventReporter;
import cn.alletia.nga.properties.NGAInsertController;
import cn.alletia.nga.properties.NGAInsertProperties;

final class InterstitialEventForwarder implements AdEventListener {
    private InterstitialPlugin plugin;
    private NGAInsertProperties properties;
    private NGAInsertController controller;

    InterstitialEventForwarder(InterstitialPlugin plugin, NGAInsertProperties properties, NGAInsertController controller) {
        this.plugin = plugin;
        this.properties = properties;
        this.controller = controller;
    }

    @Override
    public final void onAdEvent(AdEvent event) {
        // Done only when the extra data is an AdInfo.
        if (properties.getExtraData() instanceof AdInfo) {
            ((AdInfo) properties.getExtraData()).selectSeatBid(event.getImpId());
        }
        // Load-fail and ready events get no adIndex. Every other event gets it before reporting,
        // so the report includes it.
        if (event.getType() != AdEventType.AdLoadFail && event.getType() != AdEventType.AdReady) {
            event.putExtra("adIndex", String.valueOf(plugin.bannerLoader.getAdIndex(event.getImpId(), false)));
        }
        AdEventReporter.getInstance().report(properties, event);
        switch (event.getType()) {
            case AdReady:
                // Recorded before asking shouldReportReady, so the loader already knows of this ad
                // when it decides.
                plugin.bannerLoader.recordReady(AdInfo.fromProperties(properties).getImpId());
                if (plugin.bannerLoader.shouldReportReady()) {
                    // Passes the controller so the app can act on the ready ad.
                    properties.getListener().onReadyAd(controller);
                }
                break;
            case AdLoadFail:
                // Recorded before asking shouldReportError, the same order as for ready events.
                plugin.bannerLoader.recordFail(AdInfo.fromProperties(properties).getImpId());
                if (plugin.bannerLoader.shouldReportError()) {
                    properties.getListener().onErrorAd(event.getCode(), event.getMessage());
                }
                break;
            case AdShow:
                // Checked before recordShown below, so this call sees the state from before this
                // ad was shown.
                if (!plugin.bannerLoader.isShown()) {
                    properties.getListener().onShowAd();
                }
                plugin.bannerLoader.recordShown(AdInfo.fromProperties(properties).getImpId());
                break;
            case AdClick:
                properties.getListener().onClickAd();
                break;
            case AdClose:
                properties.getListener().onCloseAd();
                break;
        }
    }
}
