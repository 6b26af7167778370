/*
 * Static methods that the dispatcher invokes by name for the "NGA" module, each taking the
 * AdContext and optionally the call's JSONObject arguments, plus helpers that answer the page. A
 * returned string goes straight back to the script; callbackJS and callbackByEvent instead build
 * scripts that JSBridgeDispatcher.loadJavascript runs in the WebView. The methods report
 * environment, SDK and statistics data, start downloads, open windows, forward ad events, relay
 * server requests and report stat URLs.
 */
package cn.alletia.nga.plugin.tit.core.ngJsBridge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.WebView;

import cn.ninegame.library.system.SystemUtil;
import cn.ninegame.library.util.log.Logger;
import cn.alletia.nga.ad.AppConfig;
import cn.alletia.nga.ad.DeviceInfo;
import cn.alletia.nga.plugin.AdPluginWrapper;
import cn.alletia.nga.plugin.adevent.AdEvent;
import cn.alletia.nga.plugin.adevent.AdEventType;
import cn.alletia.nga.plugin.tit.core.AdContext;
import cn.alletia.nga.plugin.tit.core.AdWebView;
import cn.alletia.nga.plugin.tit.core.response.JsonResponse;
import cn.alletia.nga.plugin.tit.download.DownloadLauncher;
import cn.alletia.nga.plugin.tit.download.DownloadRecord;
import cn.alletia.nga.plugin.tit.download.FileInfoResolver;
import cn.alletia.nga.request.FeedbackReporter;
import cn.alletia.nga.util.CipherUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSBridgeProvider {

	static final Logger log = Logger.getLogger(JSBridgeProvider.class.getName());

	/**
	 * Read from call arguments both here and by the dispatcher's failure path to address the reply
	 * to the waiting script.
	 */
	public static final String KEY_CALLBACK_ID = "callbackId";
	public static final String KEY_TEXT_LINK_REG = "native_text_link_reg";
	public static final String KEY_IMAGE_DISABLE = "image_disabled";
	public static final String KEY_SUPPORT_H5_FILE_UPLOAD = "support_h5_file_upload";

	static {
		new HashMap<>();
	}

	/**
	 * Builds the {data, result, msg} reply object; a failed put is only logged, so the object may
	 * come back partly filled.
	 */
	public static JSONObject genCallbackJson(boolean result, String msg, Object data) {
		JSONObject json = new JSONObject();
		try {
			json.put("data", data);
			json.put("result", result);
			json.put("msg", msg);
		} catch (JSONException e) {
			log.warn(e);
		}
		return json;
	}

	/**
	 * Unknown keys and a missing "key" give null, which the dispatcher turns into "". Only
	 * JSONException is caught here, so other exceptions reach the dispatcher and produce its
	 * failed callback.
	 */
	public static String getEnv(AdContext context, JSONObject args) {
		String value = null;
		try {
			String key = args.getString("key");
			if ("system_version".equals(key)) {
				value = Build.VERSION.RELEASE;
			} else if ("webview_dimension_width".equals(key)) {
				JSONObject size = getWebViewSize(context.getAdWebView());
				if (size != null) {
					value = String.valueOf(size.get("width"));
				}
			} else if ("webview_dimension_height".equals(key)) {
				JSONObject size = getWebViewSize(context.getAdWebView());
				if (size != null) {
					value = String.valueOf(size.get("height"));
				}
			} else if ("visibility".equals(key)) {
				value = String.valueOf(context.getAdWebView().getVisibility());
			}
		} catch (JSONException e) {
			log.warn(e);
		}
		return value;
	}

	/**
	 * Size falls back from the measured size to the layout params, then to the screen size when
	 * the value is 0 or -1 (MATCH_PARENT). It is then divided by density to give dp; width 0 with
	 * MATCH_PARENT on a 1080 px screen at density 3.0 gives 360.0.
	 */
	private static JSONObject getWebViewSize(WebView webView) {
		try {
			float density = webView.getResources().getDisplayMetrics().density;
			JSONObject json = new JSONObject();
			int width = webView.getWidth();
			int height = webView.getHeight();
			if (width == 0 && webView.getLayoutParams() != null) {
				width = webView.getLayoutParams().width;
			}
			if (height == 0 && webView.getLayoutParams() != null) {
				height = webView.getLayoutParams().height;
			}
			if (width == 0 || width == -1) {
				width = webView.getResources().getDisplayMetrics().widthPixels;
			}
			if (height == 0 || height == -1) {
				height = webView.getResources().getDisplayMetrics().heightPixels;
			}
			json.put("width", width / density);
			json.put("height", height / density);

			return json;
		} catch (JSONException e) {
			log.warn(e);
		}
		return null;
	}

	/**
	 * The same screen size is written under two key spellings, res-x/res-y and resX/resY. Any
	 * exception replaces the whole reply with a JsonResponse error named "getSdkInfo".
	 */
	public static String getSdkInfo(AdContext context) {
		JSONObject sdkInfo = new JSONObject();
		try {
			sdkInfo.put("uiStyle", "loginwidget");
			sdkInfo.put("ve", "2.0.9");
			sdkInfo.put("os", "android");
			sdkInfo.put("androidSdkVer", Build.VERSION.SDK);
			sdkInfo.put("androidSdkRelease", Build.VERSION.RELEASE);
			sdkInfo.put("model", Build.MODEL);
			sdkInfo.put("res-x", SystemUtil.getScreenWidth());
			sdkInfo.put("res-y", SystemUtil.getScreenHeight());
			sdkInfo.put("resX", SystemUtil.getScreenWidth());
			sdkInfo.put("resY", SystemUtil.getScreenHeight());
		} catch (Exception e) {
			return JsonResponse.error("getSdkInfo", e).toJson();
		}
		return JsonResponse.success(sdkInfo).toJson();
	}

	/**
	 * optString returns "" when the key is missing, so the other overload still sends a callback,
	 * addressed to an empty id.
	 */
	public static void callbackJS(WebView webview, JSONObject args, boolean result, String msg, Object data) {
		String callbackId = args.optString(KEY_CALLBACK_ID);
		callbackJS(webview, callbackId, result, msg, data);
	}

	public static void callbackJS(WebView webview, String callbackId, boolean result, String msg, Object data) {
		if (callbackId != null) {
			JSONObject jsonResult = genCallbackJson(result, msg, data);
			JSBridgeDispatcher.sendCallback(webview, callbackId, jsonResult);
		}
	}

	/**
	 * The event name is placed inside single quotes without escaping, and args is inserted as a
	 * raw script expression, so it must be valid script such as a JSON object string. Empty args
	 * becomes {}, and the third argument is the literal null.
	 */
	public static void callbackByEvent(WebView webView, String event, String args) {
		if (webView != null) {
			if (TextUtils.isEmpty(args)) {
				JSBridgeDispatcher.loadJavascript(webView, "if(window.JSBridge && JSBridge.onEvent) JSBridge.onEvent('" + event
						+ "', {}, " + null + ")");
			} else {
				JSBridgeDispatcher.loadJavascript(webView, "if(window.JSBridge && JSBridge.onEvent) JSBridge.onEvent('" + event + "',"
						+ args + "," + null + ")");
			}
		}
	}

	public static final String SESSION_KEY_ACTION_MORE_CLICKED = "actionMoreClicked";

	public static final String SESSION_KEY_GIFT_NEW_COUNT = "UCGC.gift.newCount";

	/**
	 * Nothing is dispatched when AdEventType.getByDesc gives null for the type string; a missing
	 * "data" object is passed on as null.
	 */
	public static void adEvent(AdContext context, JSONObject args) {
		String typeStr = args.optString("type");
		JSONObject data = args.optJSONObject("data");
		AdEventType type = typeStr != null ? AdEventType.getByDesc(typeStr) : null;
		if (type != null) {
			AdEvent event = new AdEvent(type, data);
			context.dispatchAdEvent(event);
		}
	}

	/**
	 * The first pass gives every key a default, so the page always sees the full key set.
	 */
	public static String getStatInfo(AdContext context) {
		JSONObject infoJson = new JSONObject();
		try {
			infoJson.putOpt("pkgName", "");
			infoJson.putOpt("si", "");
			infoJson.putOpt("ip", "");
			infoJson.putOpt("os", "Android");
			infoJson.putOpt("ve", "");
			infoJson.putOpt("res", "");
			infoJson.putOpt("resDp", "");
			infoJson.putOpt("orientation", 0);
			infoJson.putOpt("deviceId", "");
			infoJson.putOpt("mac", "");
			infoJson.putOpt("network", "");
			infoJson.putOpt("spn", "");
			infoJson.putOpt("model", "");
			infoJson.putOpt("brand", "");
			infoJson.putOpt("longitude", "");
			infoJson.putOpt("latitude", "");
			infoJson.putOpt("imei", "");
			infoJson.putOpt("imsi", "");
			infoJson.putOpt("sdkVersion", "");
		} catch (JSONException e) {
		}
		// The second pass overwrites the defaults. putOpt ignores null values, so a getter that
		// returns null keeps the default. An exception stops the pass there, and every later key
		// keeps its default.
		try {
			AppConfig appCfg = context.getAppConfig();
			DeviceInfo devCfg = context.getDeviceInfo();

			infoJson.putOpt("pkgName", appCfg.getPackageName());
			infoJson.putOpt("si", devCfg.getAndroidId());
			infoJson.putOpt("ip", devCfg.getIpAddress());

			infoJson.putOpt("os", "Android");
			infoJson.putOpt("ve", Build.VERSION.RELEASE);
			infoJson.putOpt("res", devCfg.getScreenWidth() + "*" + devCfg.getScreenHeight());
			infoJson.putOpt("resDp", devCfg.getLogicalWidth() + "*" + devCfg.getLogicalHeight());
			// Orientation is 1 when the device reports "l" and 2 otherwise; 0 remains only if the
			// pass fails before this line.
			infoJson.putOpt("orientation", "l".equals(devCfg.getOrientation()) ? 1 : 2);
			infoJson.putOpt("deviceId", Settings.Secure.getString(context.getContext().getContentResolver(), Settings.Secure.ANDROID_ID));
			infoJson.putOpt("mac", devCfg.getDeviceHash());
			infoJson.putOpt("network", devCfg.getNetworkAccessType().toString());
			infoJson.putOpt("spn", devCfg.getCarrier().toString());
			infoJson.putOpt("model", Build.MODEL);
			infoJson.putOpt("brand", Build.MANUFACTURER);
			infoJson.putOpt("longitude", devCfg.getLongitude());
			infoJson.putOpt("latitude", devCfg.getLatitude());
			infoJson.putOpt("sdkVersion", CipherUtil.getSdkVersion());
		} catch (Exception e) {
		}
		return infoJson.toString();
	}

	/**
	 * Missing fields read as "" or 0. Nothing happens when the url is empty, and the record
	 * carries the AdWebView's properties when one exists.
	 */
	public static void downloadApp(AdContext host, JSONObject args) {
		String url = args.optString("url");
		int appId = args.optInt("pkgId");
		String pkgName = args.optString("pkgName");
		String title = args.optString("appName");
		String imgUrl = args.optString("pkgIcon");
		long fileSize = args.optLong("fileLength");
		String md5 = args.optString("headMd5");
		String crc = args.optString("tailCrc");
		String impId = args.optString("impId");

		log.info(url);

		if (!url.isEmpty()) {
			DownloadRecord record = new DownloadRecord(appId, title, url, fileSize, md5, crc);

			record.pkgName = pkgName;
			record.iconUrl = imgUrl;
			record.impId = impId;
			record.properties = host.getAdWebView() != null ? host.getAdWebView().getProperties() : null;

			DownloadLauncher.startDownload(host.getContext(), record);
		}
	}

	/**
	 * Target defaults to "self", which resolves the URL's content type asynchronously and lets
	 * OpenWindowCallback choose between a download and a page. "system" hands a non-empty URL to
	 * an external viewer, and any other target does nothing.
	 */
	public static void openWindow(AdContext host, JSONObject args) {

		log.debug("openWindow " + (args != null ? args.toString() : "null"));

		String target = args.optString("target", "self");
		String url = args.optString("url", "");
		Context ctx = host.getContext();

		if ("self".equals(target)) {

			FileInfoResolver.resolveContentType(url, new OpenWindowCallback(host, url, args, target, ctx));

		} else if ("system".equals(target)) {
			if (TextUtils.isEmpty(url)) {
				return;
			}
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				// NEW_TASK lets a non-Activity context start the viewer; if no app can handle the
				// URL, the exception is swallowed and nothing opens.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(intent);
			} catch (Exception e) {
			}
		}
	}

	public static String getAdData(AdContext context) {

		AdWebView view = context.getAdWebView();

		// Returns "" when the host has no AdWebView, since instanceof is false for null.
		if (view instanceof AdWebView) {
			return view.getAdData();
		}

		return "";
	}

	/**
	 * Request parameters come from the nested path data.data of the arguments. The callback id and
	 * host go into the ServerCallback passed to AdPluginWrapper.request.
	 */
	public static void callServer(AdContext host, JSONObject args) {
		JSONObject params = args.optJSONObject("data").optJSONObject("data");
		String callback = args.optString("callbackId");
		String api = args.optString("api");
		AdPluginWrapper.request(api, params, new ServerCallback(callback, host));
	}

	public static void callStatUrls(AdContext context, JSONObject argDic) {
		JSONArray urls = argDic.optJSONArray("urls");
		// The AdWebView's properties go along with the URLs when the host has one, otherwise null.
		FeedbackReporter.reportArray(context.getAdWebView() instanceof AdWebView ? context.getAdWebView().getProperties() : null, urls);
	}

}
