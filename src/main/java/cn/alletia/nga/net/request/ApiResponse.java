/*
 * The result of an HTTP call, exposing its content and status. Closing it, including through
 * try-with-resources, cancels the request.
 */
package cn.alletia.nga.net.request;

import java.io.Closeable;
import java.io.IOException;

public interface ApiResponse extends Closeable {

    void cancel();

    String getContent();

    int getStatusCode();

    /**
     * Closing a response cancels its request.
     */
    @Override
    default void close() throws IOException {
        cancel();
    }
}
