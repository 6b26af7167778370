/*
 * Reports the outcome of one video preload as a single AdVideoPreload event, sent through
 * AdEventReporter with the session's properties. It then runs an optional follow-up action.
 */
package cn.alletia.nga.plugin.tit.preload;

import cn.alletia.nga.plugin.adevent.AdEvent;
import cn.alletia.nga.plugin.adevent.AdEventType;
import cn.alletia.nga.plugin.tit.stat.AdEventReporter;

// 预加载结果回调
final class PreloadResultReporter implements VideoPreloader.PreloadCallback {
    private VideoAdSession manager;
    private long startTime;
    private Runnable callback;

    PreloadResultReporter(VideoAdSession manager, long startTime, Runnable callback) {
        this.manager = manager;
        this.startTime = startTime;
        this.callback = callback;
    }

    @Override
    public final void onPreloadResult(String url, int result, long preloadedSize,
                                      long preloadSize, long fileSize) {

        AdEvent event = new AdEvent(AdEventType.AdVideoPreload);
        event.putExtra("videoUrl", url);
        // This is evaluated when the result arrives, so it reflects the network at report time,
        // not when the preload began.
        event.putExtra("enablePreload", String.valueOf(VideoPreloadConfig.isAllowedOnNetwork()));
        event.putExtra("preloadResult", String.valueOf(result));
        event.putExtra("hasPreloadSize", String.valueOf(preloadedSize));
        event.putExtra("preloadSize", String.valueOf(preloadSize));
        event.putExtra("fileSize", String.valueOf(fileSize));
        // costTime is milliseconds since the start time given at construction; for example, a
        // start of 1000 and a finish of 4500 give 3500.
        event.putExtra("costTime", String.valueOf(System.currentTimeMillis() - startTime));

        AdEventReporter.getInstance();
        AdEventReporter.reportVideo(manager.properties, event);

        // The follow-up runs only after the event is reported, and a null follow-up is simply
        // skipped.
        if (callback != null) {
            callback.run();
        }
    }
}
