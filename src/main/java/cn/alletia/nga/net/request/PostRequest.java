/*
 * Builds POST requests whose body comes from CipherUtil.encodeRequest, given the JSON params and
 * this request's URL. Base64Response handles the responses.
 */
package cn.alletia.nga.net.request;

import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONObject;

import cn.alletia.nga.util.CipherUtil;

/**
 * Desc: 基于Post方式的请求
 */
public final class PostRequest extends BaseRequest {
    public PostRequest(String url, JSONObject params) {
        super(url, ApiRequest.HttpMethod.POST, params);
    }

    @Override
    public final byte[] getBody() {
        try {
            // The stored bytes are parsed back into a JSONObject on every call, and null is passed
            // when there is no body; any failure propagates unchecked.
            return CipherUtil.encodeRequest(super.getBody() == null ? null : new JSONObject(new String(super.getBody())), getUrl()).getBytes();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public final ApiResponse createResponse(HttpUriRequest request, byte[] content, int statusCode) {
        return new Base64Response(request, content, statusCode);
    }

    // 不声明地抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
