/*
 * Turns JSON calls from page script into calls on static Java methods found by reflection, and
 * sends replies back into the page as script. callNative parses the JSON into a NativeCall.
 * invokeNative maps the call's module to a registered class and its method name to a cached
 * Method, then invokes it. Replies return as a string or go out through sendCallback and
 * loadJavascript.
 */
package cn.alletia.nga.plugin.tit.core.ngJsBridge;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import cn.ninegame.library.util.log.Logger;
import cn.alletia.nga.plugin.tit.core.AdContext;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * JS Bridge 实现
 * 
 */
public class JSBridgeDispatcher {

	private static final Logger log = Logger.getLogger(JSBridgeDispatcher.class.getName());

	private static final HashMap<String,Class<?>> classRegistry = new HashMap<String,Class<?>>(2);
	/**
	 * Keyed by method name alone, so the Method found on a name's first call is reused for every
	 * later call with that name.
	 */
	private static final HashMap<String, Method> methodCache = new HashMap<String, Method>();

	static {
		new HashMap<>();
		classRegistry.put("NGA", JSBridgeProvider.class);
	}

	public static String callNative(AdContext host, WebView webView,String argjson) {

		log.debug("  callNative");

		if (!"".equals(argjson)) {
			try {
				JSONObject jsonObj = new JSONObject(argjson);
				NativeCall call = new NativeCall(jsonObj);
				return invokeNative(host, webView,call);
			} catch (JSONException e) {
				log.error(e);
			}
		}
		return "";
	}

	private static String invokeNative(AdContext host, WebView webView, NativeCall nc) {

		String result = "";
		try {
			String module = nc.getModule();

			Class<?> cls = classRegistry.get(module);
			if (cls == null)
				return result;

			String mtd = nc.getMethod();
			Method m = methodCache.get(mtd);

			log.debug(String.format("callNative: %s.%s, method: %s, Args: %s",module,mtd,m,nc.getArgs()));

			// The signature is picked on the first call: (AdContext, JSONObject) when arguments
			// exist, otherwise (AdContext); both are invoked as static methods.
			if (m == null) {
				if (nc.getArgs() != null) {
					m = cls.getMethod(mtd, AdContext.class, JSONObject.class);
				} else {
					m = cls.getMethod(mtd, AdContext.class);
				}

				methodCache.put(mtd, m);
			}

			if (m.getParameterTypes().length == 2) {
				result =(String) m.invoke(null, host, nc.getArgs());
			} else {
				result =(String) m.invoke(null, host);
			}

			if (result == null) {
				result = "";
			}

		} catch (Exception e) {

			// Any failure, a non-String return included, yields the callback id and, if it is
			// non-empty, a failed callback; callbackId "7" gives onCallback with result false and
			// msg NotFoundException.
			log.error(e);

			if (nc.getArgs() != null) {

				String cbId = nc.getArgs().optString(JSBridgeProvider.KEY_CALLBACK_ID, "");
				result = cbId;
				if (!TextUtils.isEmpty(cbId)) {
					JSONObject nonResult = JSBridgeProvider.genCallbackJson(false, "NotFoundException", "{}");
					sendCallback(webView, cbId, nonResult);
				}

			}
		}
		return result;
	}

	public static void loadJavascript(WebView webview, String js) {
		if (webview != null) {
			String url = "javascript:" + js;

			// WebView loads run on the main thread: directly when already there, otherwise posted
			// through the view, or through a main-looper Handler when the view has no handler yet.
			if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
				webview.loadUrl(url);
			} else if (webview.getHandler() == null) {
				new Handler(Looper.getMainLooper()).post(new LoadUrlTask(webview, url));
			} else {
				webview.post(new LoadUrlTask(webview, url));
			}
		}
	}

	public static void sendCallback(WebView webview, String callbackId, JSONObject ret) {
		StringBuilder sb = new StringBuilder();
		sb.append("if(window.JSBridge && JSBridge.onCallback) JSBridge.onCallback(");
		// URLEncoder writes spaces as '+', which the javascript: URL keeps as '+', so they become
		// %20; percent escapes are decoded when the URL loads.
		sb.append(URLEncoder.encode(JSONObject.quote(callbackId)).replace("+", "%20")).append(',');
		sb.append(URLEncoder.encode(ret.toString()).replace("+", "%20"));
		sb.append(')');

		loadJavascript(webview, sb.toString());
	}

}
