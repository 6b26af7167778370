/*
 * Decodes response bodies that are Base64 text: decodeContent strips the Base64, passes the bytes
 * to CipherUtil.decodeResponse and returns the result as a UTF-8 string. PostRequest produces
 * these responses.
 */
package cn.alletia.nga.net.request;

import android.util.Base64;

import org.apache.http.client.methods.HttpUriRequest;

import cn.alletia.nga.util.CipherUtil;

/**
 * Desc: 基于Base64编码加密报文响应处理类。
 */

public final class Base64Response extends BaseResponse {
    public Base64Response(HttpUriRequest request, byte[] rawContent, int statusCode) {
        super(request, rawContent, statusCode);
    }

    @Override
    protected final String decodeContent(byte[] content) {
        try {
            byte[] contentBytes = CipherUtil.decodeResponse(Base64.decode(content, Base64.NO_WRAP));
            return new String(contentBytes, "UTF-8");
        } catch (Throwable e) {
            // Rethrown unchecked; BaseResponse's constructor catches it and leaves content null.
            throw sneakyThrow(e);
        }
    }

    // 不声明地抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
