/*
 * Receives each event that the banner view forwards, reports it for statistics through the tit
 * AdEventReporter, and relays it to the app listener. The plugin's BannerLoader decides whether
 * ready, show and error reach the app. The controller is what the app receives when ready is
 * reported.
 */
package cn.alletia.nga.plugin.tit.banner;

import cn.alletia.nga.ad.AdInfo;
import cn.alletia.nga.plugin.adevent.AdEvent;
import cn.alletia.nga.plugin.adevent.AdEventListener;
import cn.alletia.nga.plugin.adevent.AdEventType;
import cn.alletia.nga.plugin.tit.stat.AdEventReporter;
import cn.alletia.nga.properties.NGABannerController;
import cn.alletia.nga.properties.NGABannerProperties;

final class BannerEventForwarder implements AdEventListener {
    private BannerPlugin plugin;
    private NGABannerProperties properties;
    private NGABannerController controller;

    BannerEventForwarder(BannerPlugin plugin, NGABannerProperties properties, NGABannerController controller) {
        this.plugin = plugin;
        this.properties = properties;
        this.controller = controller;
    }

    @Override
    public final void onAdEvent(AdEvent event) {
        // When the properties carry an AdInfo, the seat bid matching the event's impression id is
        // selected first, before reporting and before the loader calls that read AdInfo.
        if (properties.getExtraData() instanceof AdInfo) {
            ((AdInfo) properties.getExtraData()).selectSeatBid(event.getImpId());
        }
        // Load-fail and ready events are reported without the adIndex extra; all other types get
        // the loader's index for the event's impression id.
        if (event.getType() != AdEventType.AdLoadFail && event.getType() != AdEventType.AdReady) {
            event.putExtra("adIndex", String.valueOf(plugin.bannerLoader.getAdIndex(event.getImpId(), false)));
        }
        AdEventReporter.getInstance().report(properties, event);
        switch (event.getType()) {
            case AdReady:
                // The ready event is recorded before shouldReportReady is asked, so the loader's
                // decision includes this event.
                plugin.bannerLoader.recordReady(AdInfo.fromProperties(properties).getImpId());
                if (plugin.bannerLoader.shouldReportReady()) {
                    properties.getListener().onReadyAd(controller);
                }
                break;
            case AdShow:
                // The check runs before this show is recorded, so whether onShowAd fires depends
                // only on earlier shows.
                if (!plugin.bannerLoader.isShown()) {
                    properties.getListener().onShowAd();
                }
                plugin.bannerLoader.recordShown(AdInfo.fromProperties(properties).getImpId());
                break;
            case AdClick:
                properties.getListener().onClickAd();
                break;
            case AdLoadFail:
                // The failure is recorded before shouldReportError is asked, so the decision
                // includes this failure.
                plugin.bannerLoader.recordFail(AdInfo.fromProperties(properties).getImpId());
                if (plugin.bannerLoader.shouldReportError()) {
                    properties.getListener().onErrorAd(event.getCode(), event.getMessage());
                }
                break;
            case AdClose:
                properties.getListener().onCloseAd();
                break;
        }
    }
}
