/*
 * Acts on the resolved content type of a video ad's click URL. If the download config supports the
 * type and the activity has a web view, it starts a download tagged with the URL's impId and the
 * web view's properties. Any other non-empty type opens the URL in the current window through the
 * JS bridge. VideoClickListener creates one per click, and this callback reaches the activity
 * through that listener.
 */
package cn.alletia.nga.plugin.tit.preload;

import android.net.Uri;
import android.text.TextUtils;

import cn.alletia.nga.plugin.tit.core.ngJsBridge.JSBridgeProvider;
import cn.alletia.nga.plugin.tit.download.DownloadConfig;
import cn.alletia.nga.plugin.tit.download.DownloadLauncher;
import cn.alletia.nga.plugin.tit.download.DownloadRecord;
import cn.alletia.nga.plugin.tit.download.FileInfoResolver;

import org.json.JSONException;
import org.json.JSONObject;

final class ClickUrlCallback implements FileInfoResolver.ResultCallback {

    private VideoClickListener clickListener;

    ClickUrlCallback(VideoClickListener listener) {
        clickListener = listener;
    }

    @Override
    public final void onResolved(String url, String contentType) {
        // The download branch needs the web view for its properties, so a supported type without a
        // web view falls through to opening the URL instead. A null or empty type matches neither
        // branch, and the click does nothing more.
        if (DownloadConfig.isContentTypeSupported(contentType)
            && clickListener.adActivity.webView != null) {
            DownloadRecord downloadRecord = new DownloadRecord(0, null, url, 0L, null, null);
            try {
                Uri uri = Uri.parse(downloadRecord.url);
                // If the URL fails to parse, the error is only logged and the download still
                // starts, just without an impId from the URL.
                downloadRecord.impId = uri.getQueryParameter("impId");

            } catch (Exception e) {
                VideoAdActivity.log.error(e);
            }
            downloadRecord.properties = clickListener.adActivity.webView != null
                ? clickListener.adActivity.webView.getProperties() : null;
            DownloadLauncher.startDownload(clickListener.adActivity.getActivity(),
                downloadRecord);

        } else if (!TextUtils.isEmpty(contentType)) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("target", "self");
                jsonObject.put("url", url);
                JSBridgeProvider.openWindow(clickListener.adActivity.webViewFactory, jsonObject);
            } catch (JSONException e) {
                VideoAdActivity.log.error(e);
            }
        }
    }
}
