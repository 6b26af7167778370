package cn.alletia.nga.plugin.tit.preload;

import cn.ninegame.library.task.core.Task;

/**
 * Waits for the player's preloader to fill the cache file of one video. It polls the file until
 * the configured preload length is cached (or the whole video, when it is shorter) or the preload
 * timeout passes, then reports once through the callback.
 */
final class PreloadTask extends Task {
    /** The video was cached by this task. 0 (not allowed) and 2 (already cached) come from VideoPreloader. */
    static final int RESULT_LOADED = 1;
    /** The timeout passed before enough of the video was cached. */
    static final int RESULT_TIMEOUT = 3;

    private static final long POLL_INTERVAL = 200;

    private final String url;
    private final VideoPreloader.PreloadCallback callback;
    private final String cacheKey;

    PreloadTask(int mode, String url, VideoPreloader.PreloadCallback callback, String cacheKey) {
        super(mode);
        this.url = url;
        this.callback = callback;
        this.cacheKey = cacheKey;
    }

    @Override
    public final void run() {
        // The deadline is fixed at the start; fetching the content length counts against it.
        long deadline = System.currentTimeMillis() + VideoPreloadConfig.getPreloadTimeout();
        long preloadLength = VideoPreloadConfig.getPreloadLength();
        // Zero or less means the length is unknown, and then only the preload length can finish
        // the wait.
        long total = VideoPreloader.fetchContentLength(url);
        boolean loaded;
        // loaded holds the last check, so an interrupt or the deadline reports the state seen at
        // that moment.
        while (!(loaded = isLoaded(preloadLength, total)) && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(POLL_INTERVAL);
            } catch (InterruptedException e) {
                // An interrupt stops polling, but the callback still runs once.
                break;
            }
        }
        VideoPreloader.LOG.debug("PreloadTask %s loaded:%s", url, loaded);
        callback.onPreloadResult(url, loaded ? RESULT_LOADED : RESULT_TIMEOUT,
            VideoPreloader.getPreloadedSize(cacheKey), preloadLength, total);
    }

    private boolean isLoaded(long preloadLength, long total) {
        // A video shorter than the preload length counts once it is fully cached: 300 KB cached of
        // a 300 KB video with a 1 MB preload length is loaded.
        return VideoPreloader.isPreloaded(cacheKey, preloadLength)
            || (total > 0 && VideoPreloader.getPreloadedSize(cacheKey) >= total);
    }
}
