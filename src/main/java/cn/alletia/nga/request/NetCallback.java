package cn.alletia.nga.request;

import cn.alletia.nga.net.request.ApiResponse;

/**
 * The result of an asynchronous request: the response, or the exception that stopped it.
 */
public interface NetCallback {
    void onResponse(ApiResponse response);

    /**
     * Called instead of onResponse when the request stops with an exception.
     */
    void onFailure(Exception e);
}
