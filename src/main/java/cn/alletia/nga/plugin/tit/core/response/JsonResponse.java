package cn.alletia.nga.plugin.tit.core.response;

import org.json.JSONObject;

import cn.alletia.nga.plugin.tit.core.ngJsBridge.JSBridgeProvider;

/**
 * An answer to the page in the bridge's {result, msg, data} shape.
 */
public final class JsonResponse {
    private final boolean result;
    private final String msg;
    private final Object data;

    private JsonResponse(boolean result, String msg, Object data) {
        this.result = result;
        this.msg = msg;
        this.data = data;
    }

    /**
     * The message is always empty on success.
     */
    public static JsonResponse success(JSONObject data) {
        return new JsonResponse(true, "", data);
    }

    /**
     * @param where the bridge method that failed
     */
    public static JsonResponse error(String where, Exception e) {
        // The message uses the exception's toString, so it names the exception class: "getAdData:
        // java.lang.IllegalStateException: ...". The data is an empty object, never null.
        return new JsonResponse(false, where + ": " + e, new JSONObject());
    }

    public final String toJson() {
        return JSBridgeProvider.genCallbackJson(result, msg, data).toString();
    }
}
