/*
 * Holds one parsed page call. optString gives an empty string for a missing module or method, and
 * optJSONObject gives null args when they are absent or not a JSON object.
 */
package cn.alletia.nga.plugin.tit.core.ngJsBridge;

import org.json.JSONObject;

/**
 * One call from the page: {"module":"NGA","method":"getAdData","args":{...}}; args may be absent.
 */
final class NativeCall {

	private final String module;
	private final String method;
	private final JSONObject args;

	NativeCall(JSONObject json) {
		this.module = json.optString("module");
		this.method = json.optString("method");
		this.args = json.optJSONObject("args");
	}

	String getModule() {
		return module;
	}

	String getMethod() {
		return method;
	}

	JSONObject getArgs() {
		return args;
	}
}
