/*
 * Runs a full-screen activity, through ProxyActivityDelegate, that shows one ad page in an
 * AdWebView filling a RelativeLayout. The page address comes from the launching intent's url
 * extra, and the activity finishes at once if that address is empty or does not start with http.
 * Ad properties are passed in through the static setProperties before launch and cleared in
 * onDestroy, so they must be set again for each launch. Install results for ApkInstaller are
 * routed back through onActivityResult; ad events are only logged.
 */
package cn.alletia.nga.plugin.tit.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import cn.ninegame.library.util.log.Logger;
import cn.alletia.nga.activity.ProxyActivityDelegate;
import cn.alletia.nga.ad.SdkManager;
import cn.alletia.nga.plugin.adevent.AdEvent;
import cn.alletia.nga.plugin.adevent.AdEventListener;
import cn.alletia.nga.plugin.tit.download.ApkInstaller;
import cn.alletia.nga.properties.NGAProperties;

public class InterstitialActivity extends ProxyActivityDelegate implements AdEventListener {
    private static final Logger LOG = Logger.getLogger(InterstitialActivity.class.getName());

    /**
     * Static and shared by all instances, so it must be set before the activity starts; a later
     * launch overwrites it.
     */
    private static NGAProperties properties;

    private AdWebView webView;

    private RelativeLayout rootLayout;

    public static void setProperties(NGAProperties properties) {
        InterstitialActivity.properties = properties;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Activity activity = getActivity();

        // rootLayout
        rootLayout = new RelativeLayout(activity);
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lps.addRule(RelativeLayout.CENTER_IN_PARENT);
        setContentView(rootLayout, lps);

        // webview
        WebViewHost host = new WebViewHost(getActivity());
        host.setListener(this);
        host.setAppConfig(SdkManager.getInstance().getAppConfig());
        host.setDeviceInfo(SdkManager.getInstance().getDeviceInfo());
        webView = host.createWebView();
        // Null if setProperties was not called before launch.
        webView.setProperties(properties);
        rootLayout.addView(webView, lps);

        // 打开指定的网页
        Bundle extras = getIntent().getExtras();
        // The intent must carry an extras bundle holding a url string.
        String url = extras.getString("url");
        String params = extras.getString("params");
        String options = extras.getString("options");
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            // error url
            LOG.warn("error url=" + url, new Object[0]);
            finish();
            return;
        }

        webView.loadUrl(url);
    }


    @Override
    public final void onDestroy() {
        // Removes the view from the layout before destroying it. The fields are then nulled, so a
        // second call only clears properties.
        if (rootLayout != null) {
            rootLayout.removeView(webView);
            webView.destroy();
            webView = null;
            rootLayout = null;
        }
        properties = null;
    }

    @Override
    public final void onAdEvent(AdEvent event) {
        LOG.debug("onEvent:" + event.getType(), new Object[0]);
        switch (event.getType()) {
            default:
                return;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes from FIRST_REQUEST_CODE upward belong to ApkInstaller; lower codes go only
        // to the base handling.
        if (requestCode >= ApkInstaller.FIRST_REQUEST_CODE) {
            ApkInstaller.onInstallResult(requestCode, resultCode, data);
        }
    }
}
