/*
 * Turns a download started from the ad WebView into a DownloadRecord and passes it to
 * DownloadLauncher. The record takes the URL, content disposition and length, the URL's impId
 * query parameter, and the properties of the host's current web view.
 */
package cn.alletia.nga.plugin.tit.core;

import android.net.Uri;
import android.webkit.DownloadListener;

import cn.alletia.nga.plugin.tit.download.DownloadLauncher;
import cn.alletia.nga.plugin.tit.download.DownloadRecord;

final class DownloadStartListener implements DownloadListener {
    private WebViewHost container;

    DownloadStartListener(WebViewHost container) {
        this.container = container;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // impId and properties start as null and are filled in below.
        DownloadRecord record = new DownloadRecord(0, contentDisposition, url, contentLength, null, null);
        try {
            Uri uri = Uri.parse(record.url);
            // A URL without impId gives null. An opaque or unparseable URI throws; the error is
            // logged, impId stays null, and the download still starts.
            record.impId = uri.getQueryParameter("impId");
        } catch (Exception e) {
            WebViewHost.LOG.error(e);
        }
        // properties stays null when the host has no web view.
        record.properties = this.container.getWebView() != null ? this.container.getWebView().getProperties() : null;
        DownloadLauncher.startDownload(this.container.getContext(), record);
    }
}
