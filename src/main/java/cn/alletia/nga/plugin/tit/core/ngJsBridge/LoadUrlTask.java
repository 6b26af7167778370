/*
 * Loads a fixed URL into a WebView when run; loadJavascript posts it to reach the main thread.
 */
package cn.alletia.nga.plugin.tit.core.ngJsBridge;

import android.webkit.WebView;

final class LoadUrlTask implements Runnable {

	private String url;
	private WebView webView;

	LoadUrlTask(WebView webView, String url) {
		this.webView = webView;
		this.url = url;
	}

	@Override
	public final void run() {
		webView.loadUrl(url);
	}

}
