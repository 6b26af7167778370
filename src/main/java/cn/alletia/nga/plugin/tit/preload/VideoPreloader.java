/*
 * Drives the player SDK for video preloading. initSdk sets up library loading on first use and
 * applies the preload byte count. preload either answers from the on-disk cache, found by a hash
 * of the URL, or queues the URL with the SDK and starts a background PreloadTask. Results reach a
 * PreloadCallback as a status code, loaded bytes, target preload length and file size.
 * fetchContentLength separately probes a URL's full size with a two-byte range request.
 */
package cn.alletia.nga.plugin.tit.preload;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import cn.ninegame.library.task.TaskExecutor;
import cn.ninegame.library.task.mode.TaskMode;
import cn.ninegame.library.util.log.Logger;
import cn.alletia.nga.ad.SdkManager;
import cn.alletia.nga.util.CryptoUtil;

import com.UCMobile.Apollo.Apollo;
import com.UCMobile.Apollo.MediaPreload;
import com.uc.apollo.Initializer;
import com.uc.apollo.Settings;
import com.uc.apollo.Statistic;
import com.uc.apollo.preload.PreLoader;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class VideoPreloader {
    static final Logger LOG = Logger.getLogger(VideoAdSession.class.getName());
    private static final String cacheDir = Environment.getExternalStorageDirectory() + "/UCDownloads/video/.apolloCache/";
    private static Statistic.IVideoViewStatistic statistic = new VideoViewStatisticLogger();

    interface PreloadCallback {

        void onPreloadResult(String videoUrl, int status, long loadedBytes, long preloadLength, long fileSize);
    }

    /**
     * Library loading is switched to the app lib path and the statistic sink installed only while
     * that flag is still off, so repeated calls skip that part. Initializer.init and the preload
     * byte option still run on every call.
     */
    public static void initSdk() {
        logApolloState("initApolloSdk#start");
        Context context = SdkManager.getInstance().getAppContext();
        if (!Apollo.isLoadLibraryFromAppLibPath()) {
            Statistic.setVideoStatistic(statistic);
            Settings.setOption(3002, false);
            Apollo.setLoadLibraryFromAppLibPath(true);
            Apollo.updateAppLibPath(context);
        }
        Initializer.init(context);
        if (VideoPreloadConfig.isAllowedOnNetwork()) {
            PreLoader.a("rw.instance.ap_pl_bytes", String.valueOf(VideoPreloadConfig.getPreloadLength()));
        }
        logApolloState("initApolloSdk#end");
    }

    /**
     * An empty URL returns without calling back. A cached file counts as loaded and reports status
     * 2, with its length as both loaded bytes and file size. When preloading is not allowed, the
     * callback gets status 0 and zeros. Otherwise the URL is added to the SDK queue, and
     * PreloadTask follows it under cacheKey.
     */
    public static void preload(String videoUrl, PreloadCallback callback) {
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }
        // task is enable
        LOG.debug("PreLoader#isEnable():%s", VideoPreloadConfig.isAllowedOnNetwork());
        if (VideoPreloadConfig.isAllowedOnNetwork()) {
            // has preload

            final String cacheKey = CryptoUtil.hash(videoUrl);
            final long preloadLength = VideoPreloadConfig.getPreloadLength();
            if (isPreloaded(cacheKey, preloadLength)) {
                LOG.debug("PreLoader#hasPreload():%s", cacheKey);
                callback.onPreloadResult(videoUrl, 2, getPreloadedSize(cacheKey), VideoPreloadConfig.getPreloadLength(), getPreloadedSize(cacheKey));
            } else {
                PreLoader.add(videoUrl, videoUrl, null, null);
                if (callback != null) {
                    TaskExecutor.execute(new PreloadTask(TaskMode.BACKGROUND, videoUrl, callback, cacheKey));
                }
            }

        } else {
            callback.onPreloadResult(videoUrl, 0, 0, 0, 0);
        }
    }


    /**
     * Requests bytes 0-1 so the server answers 206 with a Content-Range that carries the full
     * size. Any other code, an IOException or a parse failure returns -1. For a Content-Range of
     * bytes 0-1/52428 the result is 52428.
     */
    static long fetchContentLength(String videoUrl) {
        {
            HttpURLConnection connection = null;
            try {
                URL url = new URL(videoUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setInstanceFollowRedirects(true);
                connection.setConnectTimeout(3000);
                connection.setReadTimeout(3000);
                connection.setRequestProperty("Accept-Encoding", "identity");
                connection.setRequestProperty("Range", "bytes=" + 0 + "-" + 1);
                connection.setRequestMethod("GET");
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_PARTIAL) {
                    return parseContentLength(connection);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        return -1;
    }

    /**
     * Reads the number after the last '/'. A missing header gives 0, and a non-numeric total such
     * as '*' becomes an IOException.
     */
    private static long parseContentLength(HttpURLConnection connection) throws IOException {
        long totalLen = 0L;
        String contentRange = connection.getHeaderField("Content-Range");
        if (contentRange != null) {
            try {
                int slashIndex = contentRange.lastIndexOf('/');
                totalLen = Long.parseLong(contentRange.substring(slashIndex + 1));
            } catch (Exception e) {
                throw new IOException("Content-Range parse 0");
            }
        }
        return totalLen;
    }


    /**
     * True when the cached file exists and is no shorter than preloadLength minus the size
     * threshold. With a length of 1000000 and a threshold of 100000, a 900000-byte file counts as
     * preloaded.
     */
    static boolean isPreloaded(String cacheKey, long preloadLength) {

        File file = new File(cacheDir + cacheKey);
        if (file.exists()) {
            LOG.debug("hasPreload:%s", file.length());
        }
        return !(!file.exists() || file.length() < preloadLength - VideoPreloadConfig.getSizeThreshold());
    }

    /**
     * Returns 0 when nothing is cached under that key.
     */
    static long getPreloadedSize(String cacheKey) {
        File file = new File(cacheDir + cacheKey);
        if (file.exists()) {
            return file.length();
        }
        return 0L;
    }

    private static void logApolloState(String tag) {
        LOG.debug("%s Apollo.isInitSoLoaded():%s", tag, Apollo.isInitSoLoaded());
        LOG.debug("%s Apollo.isPlaySoInMemory():%s", tag, Apollo.isPlaySoInMemory());
        LOG.debug("%s Apollo.isLoadLibraryFromAppLibPath():%s", tag, Apollo.isLoadLibraryFromAppLibPath());
        LOG.debug("%s Apollo.MediaPreload.GetOption(\"rw.instance.ap_pl_bytes\"):%s", tag, MediaPreload.GetOption("rw.instance.ap_pl_bytes"));
    }
}
