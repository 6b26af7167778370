/*
 * Sends the request body AES-encrypted with a fixed key and then Base64-encoded, and decodes
 * responses with AesResponse under the same key.
 */
package cn.alletia.nga.net.request;

import android.util.Base64;

import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONObject;

import cn.alletia.nga.net.codec.AesUtil;

/**
 * Desc: 以AES加密并Base64编码的形式提交Body内容
 */
public final class JsonRequest extends BaseRequest {

    private static final String secretKey;
    static {
       secretKey = new String( android.util.Base64.decode( "MGeAyeISSfjATBWLYvY6FQ==", android.util.Base64.NO_WRAP), java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    public JsonRequest(String url, HttpMethod method, JSONObject params) {
        super(url, method, params);
    }

    @Override
    public final byte[] getBody() {
        // Without params there is no body, rather than an encrypted empty string.
        if (super.getBody() == null) {
            return null;
        }
        // The stored bytes are turned back into a string with the default charset and re-encrypted
        // on every call; AES then encodes them as UTF-8.
        byte[] encrypt = AesUtil.encrypt(new String(super.getBody()), secretKey);
        return Base64.encodeToString(encrypt, Base64.NO_WRAP).getBytes();
    }

    @Override
    public final ApiResponse createResponse(HttpUriRequest request, byte[] content, int statusCode) {
        return new AesResponse(request, content, statusCode);
    }
}
