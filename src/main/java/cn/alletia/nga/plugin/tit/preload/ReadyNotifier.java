/*
 * Announces a loaded ad: it dispatches AdReady through the session, then passes the controller to
 * the onReadyAd listener from the session's properties.
 */
package cn.alletia.nga.plugin.tit.preload;

import cn.alletia.nga.plugin.adevent.AdEvent;
import cn.alletia.nga.plugin.adevent.AdEventType;
import cn.alletia.nga.properties.NGAVideoController;

// 加载成功回调
final class ReadyNotifier implements Runnable {

    private VideoAdSession manager;
    private NGAVideoController controller;

    ReadyNotifier(VideoAdSession manager, NGAVideoController controller) {
        this.manager = manager;
        this.controller = controller;
    }

    @Override
    public final void run() {
        manager.dispatchEvent(new AdEvent(AdEventType.AdReady));
        manager.properties.getListener().onReadyAd(controller);
    }
}
