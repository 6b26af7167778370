/*
 * Checks what a URL serves before the SDK opens or downloads it. On a network task it sends one
 * HEAD request with redirects followed, then posts the final URL and the content type back to the
 * main thread. Any failure is logged and answered with the original URL and a null type, so the
 * callback runs exactly once either way.
 */
package cn.alletia.nga.plugin.tit.download;

import android.os.Handler;
import android.os.Looper;

import cn.ninegame.library.task.TaskExecutor;
import cn.ninegame.library.task.base.TaskPriority;
import cn.ninegame.library.task.core.Task;
import cn.ninegame.library.util.log.Logger;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Finds out what a URL serves before the SDK opens or downloads it: a HEAD request that follows
 * redirects, answered on the main thread with the final URL and its content type (null when the
 * request fails).
 */
public final class FileInfoResolver {
    static final Logger LOG = Logger.getLogger(FileInfoResolver.class.getName());

    public interface ResultCallback {
        void onResolved(String url, String contentType);
    }

    private FileInfoResolver() {
    }

    public static void resolveContentType(final String url, final ResultCallback callback) {
        TaskExecutor.execute(new Task(TaskPriority.NETWORK) {
            @Override
            public void run() {
                // Start with the fallback values that the callback receives if anything below
                // throws.
                String finalUrl = url;
                String contentType = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        connection.setInstanceFollowRedirects(true);
                        // Connecting and reading each give up after 5 seconds.
                        connection.setConnectTimeout(5000);
                        connection.setReadTimeout(5000);
                        connection.setRequestMethod("HEAD");
                        // The response code is read only to make the request happen. After it,
                        // getURL reflects any redirect that was followed.
                        connection.getResponseCode();
                        finalUrl = connection.getURL().toString();
                        contentType = connection.getContentType();
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    // Only logged here. The failure reaches the caller as a null content type.
                    LOG.warn("resolve %s failed: %s", url, e);
                }
                final String resolvedUrl = finalUrl;
                final String resolvedType = contentType;
                // The callback always runs on the main thread, even though the request runs on a
                // background task.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResolved(resolvedUrl, resolvedType);
                    }
                });
            }
        });
    }
}
