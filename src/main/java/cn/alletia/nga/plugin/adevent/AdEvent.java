/*
 * Holds one ad event as a type plus a JSON data object. The data can carry a code, a message and
 * an "extras" object of string pairs. The device's network access type is also read once, at
 * construction. The getters fall back to code 10002 and message "Receive Ad Failed" when a field
 * is missing. For load failures, the message gains an errImg suffix. getExtras flattens extras
 * into a map for reporting, adding curNet and, for failures, an "extra" entry built from code and
 * message.
 */
package cn.alletia.nga.plugin.adevent;

import android.text.TextUtils;

import cn.alletia.nga.ad.SdkManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdEvent {

	private final AdEventType type;

	private final JSONObject data;
	private String netType;

	public AdEvent(AdEventType type, JSONObject data) {
		this.type = type;
		// A null data is replaced by an empty object, so the put and opt calls below need no null
		// check.
		if (data == null) {
			data = new JSONObject();
		}
		this.data = data;
		// The network type is captured when the event is built, not when it is reported.
		this.netType = SdkManager.getInstance().getDeviceInfo().getNetworkAccessType().name();
	}

	public AdEvent(AdEventType type) {
		this(type, null);
	}

	public AdEvent(AdEventType type, int code, String msg) {
		this(type);
		// A failure to store code or msg is only printed, leaving the event without them.
		try {
			this.data.put("code", code);
			this.data.put("msg", msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return the type
	 */
	public final AdEventType getType() {
		return type;
	}

	public final JSONObject getData() {
		return data;
	}

	public final int getCode() {
		return this.data != null ? this.data.optInt("code", 10002) : 10002;
	}

	public final String getMessage() {
		String msg = "Receive Ad Failed";
		if (this.data != null) {
			msg = this.data.optString("msg", msg);
		}

		String errImg = "";
		// Only AdLoadFail events get the suffix; other types return the plain message.
		if (type == AdEventType.AdLoadFail && this.data != null) {
			JSONObject ext = this.data.optJSONObject("extras");
			if (ext == null) {
				errImg = "";
			} else {
				// errImg may be an array or a single value. ["a","b"] joins to "a|b" once the
				// trailing separator is removed, giving "Receive Ad Failed_a|b".
				JSONArray arr = ext.optJSONArray("errImg");
				if (arr == null) {
					errImg = ext.optString("errImg");
					if (errImg == null) {
						errImg = "";
					}
				} else {
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < arr.length(); i++) {
						sb.append(arr.optString(i));
						sb.append("|");
					}
					if (sb.length() > 0) {
						sb.deleteCharAt(sb.length() - 1);
					}
					errImg = sb.toString();
				}
			}
		}

		// An empty errImg leaves the message unchanged, with no trailing underscore.
		if (!TextUtils.isEmpty(errImg)) {
			msg = String.format("%s_%s", msg, errImg);
		}

		return msg;
	}

	private String buildExtraKey() {
		final int code = this.getCode();
		final String msg = this.getMessage();
		String extra = null;
		// Built only for load failures. Code 2 with message "x" gives "2_x", and any other type
		// gives null.
		if (type == AdEventType.AdLoadFail) {
			extra = String.format("%s_%s", code, msg);
		}
		return extra;
	}

	public final void putExtras(Map<String, String> extras) {
		if (extras != null && !extras.isEmpty()) {
			// An existing extras object is reused, so earlier keys survive and a repeated key
			// takes the new value.
			JSONObject obj = this.data.optJSONObject("extras");
			if (obj == null) {
				obj = new JSONObject();
			}

			try {
				for (Map.Entry<String, String> entity : extras.entrySet()) {
					obj.put(entity.getKey(), entity.getValue());
				}
				this.data.put("extras", obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public final void putExtra(String key, String value) {
		JSONObject obj = this.data.optJSONObject("extras");
		if (obj == null) {
			obj = new JSONObject();
		}

		try {
			obj.put(key, value);
			this.data.put("extras", obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public final String getExtra(String key) {
		if (!data.has("extras")) {
			return null;
		}
		JSONObject obj = this.data.optJSONObject("extras");
		return obj.optString(key);
	}

	public final boolean hasExtra(String key) {
		if (!data.has("extras")) {
			return false;
		}
		JSONObject obj = this.data.optJSONObject("extras");
		return obj.has(key);
	}

	public final Map<String, String> getExtras() {
		JSONObject obj = this.data.optJSONObject("extras");
		// Returns null, not an empty map, when no extras object was ever stored.
		Map<String, String> unpacks = null;
		if (obj != null) {
			unpacks = new HashMap<String, String>();
			Iterator<String> iter = obj.keys();
			String key;
			String value;
			while (iter.hasNext()) {
				key = iter.next();

				value = obj.optString(key);
				// Keys with empty values are left out of the map.
				if (!TextUtils.isEmpty(value)) {
					unpacks.put(key, value);
				}
			}
			// curNet is written after the copied extras, so it replaces any extras key of that
			// name.
			unpacks.put("curNet", this.netType);

			String extra = this.buildExtraKey();
			if (!TextUtils.isEmpty(extra)) {
				unpacks.put("extra", extra);
			}
		}

		return unpacks;
	}

	/**
	 * 获取上报的标识
	 */
	public final String getImpId() {
		return this.getExtra("impId");
	}

	/**
	 * 获取事件的唯一Key
	 */
	public final String getKey() {
		// Two events share a key only when type and the serialized data text, including key order,
		// match exactly.
		return "" + type + data;
	}
}
