/*
 * Serves as the base for API requests, storing the URL, the method and a JSON body serialised once
 * at construction. Headers and query parameters are collected in maps that callers see only
 * through read-only views. getFullUrl appends the query parameters to the URL when any exist.
 * Subclasses override getBody to encode the stored plain bytes.
 */
package cn.alletia.nga.net.request;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import cn.ninegame.library.util.log.Logger;

public abstract class BaseRequest implements ApiRequest {

    private static final Logger LOG = Logger.getLogger(BaseRequest.class.getName());

    private byte[] body;

    private HttpMethod method;
    private String url;

    private Map<String, String> headerMap = new HashMap<>();
    private Map<String, String> queryMap = new HashMap<>();

    /**
     * These are live views, so headers added later also appear in a map that getHeaders returned
     * earlier.
     */
    private Map<String, String> readOnlyHeaders = Collections.unmodifiableMap(this.headerMap);
    private Map<String, String> readOnlyQueryMap = Collections.unmodifiableMap(queryMap);

    public BaseRequest(String url, HttpMethod method, JSONObject params) {
        this.url = url;
        this.method = method;

        if (params == null) {
            this.body = null;
        } else {
            // The body is fixed at construction with the platform default charset, so later
            // changes to params do not affect it.
            this.body = params.toString().getBytes().clone();
        }

        LOG.debug("[request][url]: %s \n[params]: %s", url, params);
    }

    @Override
    public byte[] getBody() {
        return body;
    }

    @Override
    public final HttpMethod getMethod() {
        return method;
    }

    public final String getUrl() {
        return url;
    }

    @Override
    public final Map<String, String> getHeaders() {
        return readOnlyHeaders;
    }

    final public void addHeader(String key, String value) {
        // Null or empty keys and values are dropped without notice.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            headerMap.put(key, value);
        }
    }

    @Override
    public final String getFullUrl() {
        if (readOnlyQueryMap.isEmpty()) {
            // With no query parameters the URL is returned untouched, without parsing and
            // rebuilding it.
            return url;
        }
        
        Uri.Builder b = Uri.parse(this.url).buildUpon();
        Set<Map.Entry<String, String>> entrySet = readOnlyQueryMap.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            // appendQueryParameter percent-encodes keys and values, and their order follows
            // HashMap iteration rather than insertion order.
            b.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        
        return b.build().toString();
    }

    @Override
    public final int getRetryCount() {
        return 0;
    }

    @Override
    public final int getTimeout() {
        return 0;
    }
}
