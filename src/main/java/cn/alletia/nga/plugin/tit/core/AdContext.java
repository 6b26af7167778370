package cn.alletia.nga.plugin.tit.core;

import android.content.Context;

import cn.alletia.nga.ad.AppConfig;
import cn.alletia.nga.ad.DeviceInfo;
import cn.alletia.nga.plugin.adevent.AdEvent;

/**
 * What the JS bridge sees of the owner of an ad web view.
 */
public interface AdContext {
    /**
     * Null until the owner has created its web view.
     */
    AdWebView getAdWebView();

    Context getContext();

    AppConfig getAppConfig();

    DeviceInfo getDeviceInfo();

    /**
     * Hands an event from the page to the owner's listener, on the main thread.
     */
    void dispatchAdEvent(AdEvent event);
}
