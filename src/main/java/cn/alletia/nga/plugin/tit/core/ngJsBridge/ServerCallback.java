/*
 * Sends the outcome of a page's server request back to that page as a bridge callback, tagged with
 * the page's callbackId and sent to the host's web view.
 */
package cn.alletia.nga.plugin.tit.core.ngJsBridge;

import cn.alletia.nga.plugin.AdPluginWrapper;
import cn.alletia.nga.plugin.tit.core.AdContext;

/**
 * Answers a page's callServer through JSBridge.onCallback with the server's content.
 */
final class ServerCallback implements AdPluginWrapper.Callback {

	private final String callbackId;
	private final AdContext host;

	ServerCallback(String callbackId, AdContext host) {
		this.callbackId = callbackId;
		this.host = host;
	}

	@Override
	public void onSuccess(Object[] results) {
		// Only the first result is passed on as data, so results must hold at least one element.
		JSBridgeProvider.callbackJS(host.getAdWebView(), callbackId, true, "", results[0]);
	}

	@Override
	public void onError(Exception e) {
		// A failure carries the exception message and an empty JSON object as data.
		JSBridgeProvider.callbackJS(host.getAdWebView(), callbackId, false, e.getMessage(), "{}");
	}
}
