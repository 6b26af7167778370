/*
 * Stand-in for the Apollo video player's preloader (com.uc.apollo.preload), not the real library.
 * It really fetches a video's first bytes (option "rw.instance.ap_pl_bytes", all of it when unset)
 * into the player cache file <external storage>/UCDownloads/video/.apolloCache/<md5 of the key>,
 * the file the SDK's VideoPreloader reads (the directory as it was at the first Initializer.init).
 */
package com.uc.apollo.preload;

import android.os.Environment;

import com.UCMobile.Apollo.MediaPreload;

import org.apache.commons.codec.digest.DigestUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PreLoader {
    private static final String BYTES_OPTION = "rw.instance.ap_pl_bytes";
    private static String cacheDir;
    private static final Set<String> running = new HashSet<>();
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "apollo-preload");
        thread.setDaemon(true);
        return thread;
    });

    private PreLoader() {
    }

    /**
     * Fixes the cache directory on the first call (Initializer.init): the player keeps it for the
     * process, as the SDK's VideoPreloader keeps the path it reads.
     */
    public static synchronized void fixCacheDir() {
        if (cacheDir == null) {
            cacheDir = Environment.getExternalStorageDirectory() + "/UCDownloads/video/.apolloCache/";
        }
    }

    /** Sets a preload option. */
    public static void a(String key, String value) {
        MediaPreload.SetOption(key, value);
    }

    /**
     * Queues the fetch of url into the cache file of key; a key already being fetched is skipped.
     * The SDK passes null for the last two arguments.
     */
    public static void add(final String url, final String key, Object headers, Object listener) {
        synchronized (running) {
            if (!running.add(key)) {
                return;
            }
        }
        executor.execute(() -> {
            try {
                fetch(url, new File(cacheDir + DigestUtils.md5Hex(key)));
            } catch (Exception e) {
                android.util.Log.w("PreLoader", "preload " + url + " failed: " + e);
            } finally {
                synchronized (running) {
                    running.remove(key);
                }
            }
        });
    }

    private static void fetch(String url, File file) throws Exception {
        long limit = Long.MAX_VALUE;
        Object option = MediaPreload.GetOption(BYTES_OPTION);
        if (option != null) {
            limit = Long.parseLong(option.toString());
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (limit != Long.MAX_VALUE) {
                connection.setRequestProperty("Range", "bytes=0-" + (limit - 1));
            }
            int code = connection.getResponseCode();
            if (code != 200 && code != 206) {
                throw new java.io.IOException("HTTP " + code);
            }
            file.getParentFile().mkdirs();
            // Written in place, so the file grows as the bytes arrive.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[16 * 1024];
                long written = 0;
                int n;
                while (written < limit && (n = in.read(buffer, 0, (int) Math.min(buffer.length, limit - written))) > 0) {
                    out.write(buffer, 0, n);
                    written += n;
                }
            }
        } finally {
            connection.disconnect();
        }
    }
}
