package cn.alletia.nga.plugin.tit.core;

import android.webkit.JavascriptInterface;

import cn.alletia.nga.plugin.tit.core.ngJsBridge.JSBridgeDispatcher;

/**
 * The object an ad page reaches as "AD_SDK": {@code AD_SDK.callNative(json)} with
 * {"module":"NGA","method":..., "args":{...}}; the answer is the called method's string.
 */
public final class AdSdkJsBridge {
    private final AdWebView webView;

    AdSdkJsBridge(AdWebView webView) {
        this.webView = webView;
    }

    /**
     * Runs on the WebView's bridge thread, not the main thread. The annotation is what exposes the
     * method to the page from API 17 on.
     */
    @JavascriptInterface
    public final String callNative(String json) {
        return JSBridgeDispatcher.callNative(webView.getHost(), webView, json);
    }
}
