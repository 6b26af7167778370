/*
 * Serves as the base for API responses, keeping the originating HTTP request and status code. It
 * decodes the raw body once, in the constructor, through the subclass's decodeContent. cancel
 * aborts the underlying request if it is not already aborted.
 */
package cn.alletia.nga.net.request;

import org.apache.http.client.methods.HttpUriRequest;

import cn.ninegame.library.util.log.Logger;

public abstract class BaseResponse implements ApiResponse {
    private static final Logger LOG = Logger.getLogger(BaseResponse.class.getName());

    private final HttpUriRequest request;
    private int statusCode;
    private String content;

    /**
     * 构造
     *
     * @param request    原始Request
     * @param rawContent 内容
     * @param statusCode 状态码
     */
    public BaseResponse(HttpUriRequest request, byte[] rawContent, int statusCode) {
        this.request = request;
        this.statusCode = statusCode;

        try {
            // decodeContent runs from the superclass constructor, before subclass instance fields
            // are set, so implementations may rely only on static state, as both decoders here do;
            // a failure is logged and leaves content null.
            this.content = decodeContent(rawContent);
            LOG.debug("[response][url]: %s \n[content]: %s", request.getURI(), this.content);
        } catch (Exception e) {
            LOG.error(e);
        }
    }

    protected abstract String decodeContent(byte[] content);

    @Override
    public final void cancel() {
        if (request != null && !request.isAborted()) {
            request.abort();
        }
    }

    @Override
    public final String getContent() {
        return this.content;
    }

    @Override
    public final int getStatusCode() {
        return this.statusCode;
    }
}
