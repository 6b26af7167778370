/*
 * Describes one HTTP call: its method, URL, headers, body, retry count and timeout. It also builds
 * the response object from the raw request, the content bytes and the status code.
 */
package cn.alletia.nga.net.request;

import org.apache.http.client.methods.HttpUriRequest;

import java.util.Map;

public interface ApiRequest {

    enum HttpMethod {
        GET, POST
    }

    byte[] getBody();

    HttpMethod getMethod();

    Map<String, String> getHeaders();

    String getFullUrl();

    int getRetryCount();

    int getTimeout();

    ApiResponse createResponse(HttpUriRequest request, byte[] content, int statusCode);
}
