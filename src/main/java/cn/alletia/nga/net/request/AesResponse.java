/*
 * Decodes response bodies that are Base64 text of AES ciphertext under the same fixed key
 * JsonRequest uses. decodeContent decrypts the body and returns it as a UTF-8 string for
 * BaseResponse.
 */
package cn.alletia.nga.net.request;

import org.apache.http.client.methods.HttpUriRequest;

import cn.alletia.nga.net.codec.AesUtil;

/**
 * Desc: 基于AES加密报文的响应处理类
 */

public final class AesResponse extends BaseResponse {
    private static final String secretKey;
    static {
        // The 24-character Base64 text decodes to 16 bytes, and ISO-8859-1 keeps one character per
        // byte, so AesUtil recovers the same 16 key bytes.
        secretKey = new String( android.util.Base64.decode( "MGeAyeISSfjATBWLYvY6FQ==", android.util.Base64.NO_WRAP), java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    public AesResponse(HttpUriRequest request, byte[] rawContent, int statusCode) {
        super(request, rawContent, statusCode);
    }

    @Override
    protected final String decodeContent(byte[] content) {
        try {
            // A null result from decrypt makes the String constructor throw, and that exception is
            // rethrown below.
            byte[] contentBytes = AesUtil.decrypt(new String(content), secretKey);
            return new String(contentBytes, "UTF-8");
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // 不声明地抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
