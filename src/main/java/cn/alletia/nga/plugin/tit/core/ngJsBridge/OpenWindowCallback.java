/*
 * Receives the content type resolved for an openWindow "self" URL, then either starts a download
 * in the ad's WebView or opens the URL in an interstitial page. It holds the host, context,
 * target, arguments and original URL captured when openWindow created it.
 */
package cn.alletia.nga.plugin.tit.core.ngJsBridge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.ninegame.library.system.SystemUtil;
import cn.alletia.nga.activity.ProxyActivity;
import cn.alletia.nga.plugin.tit.core.AdContext;
import cn.alletia.nga.plugin.tit.core.InterstitialActivity;
import cn.alletia.nga.plugin.tit.download.DownloadConfig;
import cn.alletia.nga.plugin.tit.download.DownloadLauncher;
import cn.alletia.nga.plugin.tit.download.FileInfoResolver;

import org.json.JSONObject;

final class OpenWindowCallback implements FileInfoResolver.ResultCallback {

	private AdContext host;
	private Context context;
	private String target;
	private JSONObject params;

	private String url;

	OpenWindowCallback(AdContext pHost, String pUrl, JSONObject pParams, String pTarget, Context ctx) {

		this.host = pHost;
		this.url = pUrl;
		this.params = pParams;
		this.target = pTarget;
		this.context = ctx;
	}

	@Override
	public final void onResolved(String resolveUrl, String type) {

		// A download needs both an AdWebView and a supported type, and it uses the resolved URL.
		// The page branch uses the original URL, and when that is empty nothing happens.
		if (this.host.getAdWebView() != null && DownloadConfig.isContentTypeSupported(type)) {

			DownloadLauncher.startDownloadFromAd(this.host.getAdWebView(), resolveUrl);

		} else if (!TextUtils.isEmpty(url)) {

			String options = params.optString("options", "");
			String pageParams = params.optString("params", "");
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			bundle.putString("target", target);
			bundle.putString("params", pageParams);
			bundle.putString("options", options);

			// Stored statically before the launch, or null without an AdWebView.
			InterstitialActivity.setProperties(this.host.getAdWebView() != null ? this.host.getAdWebView().getProperties() : null);
			// The interstitial is started through ProxyActivity, with className naming
			// InterstitialActivity, in portrait and following the top activity's full-screen
			// state. setFlags replaces all flags with NEW_TASK so a non-Activity context can start
			// it.
			Intent it = new Intent(context, ProxyActivity.class);
			it.putExtra("packageName", "");
			it.putExtra("className", InterstitialActivity.class.getName());

			it.putExtra("screenOrientation", "portrait");
			it.putExtra("followTopActivityFullScreen", true);
			it.putExtras(bundle);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			SystemUtil.startActivity(context, it);
		}
	}
}
