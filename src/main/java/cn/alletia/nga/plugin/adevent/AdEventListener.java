/*
 * Receives ad events; WebViewHost delivers them on the main thread.
 */
package cn.alletia.nga.plugin.adevent;

public interface AdEventListener {
	void onAdEvent(AdEvent event);
}
