/*
 * Each listener callback becomes exactly one postResult on the owning processor, tagged with an
 * AdLoader action constant. Error passes its code and message, ready passes the controller as the
 * payload, and the rest send 0 and null. The methods are final, so subclasses can add callbacks
 * but cannot change these mappings.
 */
package cn.alletia.nga.ad.loader;

import cn.alletia.nga.properties.NGABannerListener;
import cn.alletia.nga.properties.NGAInsertListener;
import cn.alletia.nga.properties.NGAdController;

/**
 * Turns banner plugin callbacks into bus messages for the owning loader. The insert and welcome
 * adapters pass on the same callbacks the same way.
 */
class BannerListenerAdapter implements NGABannerListener, NGAInsertListener {
    /**
     * Package-visible so that subclasses such as WelcomeListenerWrapper post their extra callbacks
     * through the same processor.
     */
    final AdProcessor processor;
    BannerListenerAdapter(AdProcessor processor) {
        this.processor = processor;
    }

    @Override
    public final void onShowAd() {
        processor.postResult(AdLoader.ACTION_SHOW, 0, null);
    }

    @Override
    public final void onClickAd() {
        processor.postResult(AdLoader.ACTION_CLICK, 0, null);
    }

    @Override
    public final void onCloseAd() {
        processor.postResult(AdLoader.ACTION_CLOSE, 0, null);
    }

    @Override
    public final void onErrorAd(int error, String msg) {
        processor.postResult(AdLoader.ACTION_ERROR, error, msg);
    }

    @Override
    public final void onRequestAd() {
        processor.postResult(AdLoader.ACTION_REQUEST, 0, null);
    }

    @Override
    public final <T extends NGAdController> void onReadyAd(T adController) {
        processor.postResult(AdLoader.ACTION_READY, 0, adController);
    }
}
