package cn.alletia.nga.plugin.tit.core.ngJsBridge;

import android.webkit.WebView;

final class LoadUrlTask implements Runnable {

	private String url;
	private WebView webView;

	LoadUrlTask(WebView view, String u) {
		this.webView = view;
		this.url = u;
	}

	@Override
	public final void run() {
		webView.loadUrl(url);
	}

}
