/*
 * Owns one ad web view. Callers set the listener, app config, device info and optionally the
 * clients, then call createWebView, which builds the AdWebView with the current clients and a
 * download listener. loadUrl does nothing until then. The page's bridge reaches back through the
 * AdContext methods, and dispatchAdEvent funnels page events to the listener on the main thread.
 */
package cn.alletia.nga.plugin.tit.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import cn.ninegame.library.util.log.Logger;
import cn.alletia.nga.ad.AppConfig;
import cn.alletia.nga.ad.DeviceInfo;
import cn.alletia.nga.ad.WebSettingsProvider;
import cn.alletia.nga.plugin.adevent.AdEvent;
import cn.alletia.nga.plugin.adevent.AdEventListener;
import cn.alletia.nga.plugin.adevent.AdEventType;

/**
 * Creates and owns one AdWebView and passes the events of its page to a listener.
 */
public class WebViewHost implements AdContext {
    static final Logger LOG = Logger.getLogger(WebViewHost.class.getName());

    private final Context context;
    /**
     * Bound to the main looper when the host is constructed, so a post from any thread runs on the
     * UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdEventListener listener;
    private AppConfig appConfig;
    private DeviceInfo deviceInfo;
    /**
     * Both clients default to the shared WebSettingsProvider instances. They are read only in
     * createWebView, so the setters below take effect only when called before it.
     */
    private WebViewClient webViewClient = WebSettingsProvider.getInstance().getWebViewClient();
    private WebChromeClient webChromeClient = WebSettingsProvider.getInstance().getWebChromeClient();
    private AdWebView webView;

    public WebViewHost(Context context) {
        this.context = context;
    }

    public final AdWebView createWebView() {
        // Each call replaces the held web view, and from then on getWebView, loadUrl and event
        // delivery use only the newest one.
        webView = new AdWebView(this, webChromeClient, webViewClient, true);
        webView.setDownloadListener(new DownloadStartListener(this));
        return webView;
    }

    /**
     * Before createWebView the URL is dropped, not queued.
     */
    public final void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Returns the same field as getAdWebView, which is null until createWebView runs.
     */
    public final AdWebView getWebView() {
        return webView;
    }

    @Override
    public final AdWebView getAdWebView() {
        return webView;
    }

    @Override
    public final Context getContext() {
        return context;
    }

    public final void setListener(AdEventListener listener) {
        this.listener = listener;
    }

    public final void setAppConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    @Override
    public final AppConfig getAppConfig() {
        return appConfig;
    }

    public final void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    @Override
    public final DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public final void setWebViewClient(WebViewClient webViewClient) {
        this.webViewClient = webViewClient;
    }

    public final void setWebChromeClient(WebChromeClient webChromeClient) {
        this.webChromeClient = webChromeClient;
    }

    /**
     * Page calls arrive on the WebView's bridge thread, while the listeners touch views: the event
     * is posted to the main thread unless it is already there. A click gets the touch coordinates
     * that the web view recorded.
     */
    @Override
    public final void dispatchAdEvent(final AdEvent event) {
        LOG.debug("dispatchAdEvent " + event.getType());
        // Delivery depends on the calling thread. A click raised on the bridge thread is posted
        // and delivered later, while the same event raised on the main thread is delivered before
        // dispatchAdEvent returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(event);
                }
            });
        }
    }

    private void deliver(AdEvent event) {
        // webView and listener are read at delivery time, not at dispatch time. A listener set
        // after the post but before it runs therefore still gets the event. With no listener the
        // event is dropped, and click extras are added only when a web view exists.
        if (webView != null && event.getType() == AdEventType.AdClick) {
            event.putExtras(webView.getTouchExtras());
        }
        if (listener != null) {
            listener.onAdEvent(event);
        }
    }
}
