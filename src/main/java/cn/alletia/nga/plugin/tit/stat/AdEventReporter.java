/*
 * Turns ad events into business stats and tracking calls. report maps each event type to one stat
 * key through three switches and then reportVideo, which covers video playback and preload types.
 * It then fires the tracking URLs that AdInfo yields for the event. No type appears in more than
 * one switch, so an event records at most one stat, and a type in none records none but still
 * reaches the tracking step. reportVideo is static, so VideoAdSession.startPreload can log its
 * start-preload event without any tracking URLs.
 */
package cn.alletia.nga.plugin.tit.stat;

import cn.alletia.nga.ad.AdInfo;
import cn.alletia.nga.plugin.adevent.AdEvent;
import cn.alletia.nga.properties.NGAProperties;
import cn.alletia.nga.request.FeedbackReporter;
import cn.alletia.nga.stat.StatReporter;

public final class AdEventReporter {
    private AdEventReporter() {
    }

    /**
     * The holder class is initialized on the first call, so the JVM's class initialization rules
     * create the single instance lazily and exactly once, even with several threads calling.
     */
    public static AdEventReporter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    static final class InstanceHolder {
        private static final AdEventReporter INSTANCE = new AdEventReporter();
    }


    /**
     * Order: lifecycle stats, download stats, install stats, video stats, then tracking. Every
     * event reaches FeedbackReporter, even a type that matches no stat key in any switch.
     */
    public final void report(NGAProperties properties, AdEvent adEvent) {
        // 加载错误
        switch (adEvent.getType()) {
            // AdLoadFail events built by VideoAdSession.dispatchLoadFail land here as fetch_fail,
            // carrying whatever extras the event holds.
            case AdLoadFail:
                StatReporter.getInstance().trackBizStat(properties, "fetch_fail", adEvent.getExtras());
                break;
            case AdReady:
                StatReporter.getInstance().trackBizStat(properties, "fetch_success", adEvent.getExtras());
                break;
            // 广告展示
            case AdShow: {
                StatReporter.getInstance().trackBizStat(properties, "imp", adEvent.getExtras());
                break;
            }
            // 广告点击
            case AdClick: {
                StatReporter.getInstance().trackBizStat(properties, "click", adEvent.getExtras());
                break;
            }
            case AdClose: {
                StatReporter.getInstance().trackBizStat(properties, "close", adEvent.getExtras());
                break;
            }
        }
        switch (adEvent.getType()) {
            // 开始下载
            case AdDownload: {
                StatReporter.getInstance().trackBizStat(properties, "download", adEvent.getExtras());
                break;
            }
            case AdDownloadComplete: {
                StatReporter.getInstance().trackBizStat(properties, "download_success", adEvent.getExtras());
                break;
            }
            case AdDownloadFail: {
                StatReporter.getInstance().trackBizStat(properties, "download_fail", adEvent.getExtras());
                break;
            }
        }
        switch (adEvent.getType()) {

            // 开始安装
            case AdInstall: {
                StatReporter.getInstance().trackBizStat(properties, "install", adEvent.getExtras());
                break;
            }

            case AdInstallStart: {
                StatReporter.getInstance().trackBizStat(properties, "install_start", adEvent.getExtras());
                break;
            }
            case AdInstallSucc: {
                StatReporter.getInstance().trackBizStat(properties, "install_success", adEvent.getExtras());
                break;
            }
            case AdInstallFail: {
                StatReporter.getInstance().trackBizStat(properties, "install_fail", adEvent.getExtras());
                break;

            }
        }
        // Runs for every type, so a video event that matched none of the three switches above
        // still gets its stat here.
        reportVideo(properties, adEvent);
        // 发出广告监控项
        FeedbackReporter.reportAll(properties, adEvent, AdInfo.fromProperties(properties).getTrackingUrls(adEvent));
    }

    /**
     * Every case passes the event's extras unchanged, and types not listed record nothing. report
     * calls this for all events, while VideoAdSession.startPreload calls it directly for the
     * start-preload event, so that event skips the tracking URLs.
     */
    public static void reportVideo(NGAProperties properties, AdEvent adEvent) {
        switch (adEvent.getType()) {
            case AdVideoClick: {
                StatReporter.getInstance().trackBizStat(properties, "video_click", adEvent.getExtras());
                break;
            }
            // 开始预加载
            case AdVideoStartPreload: {
                StatReporter.getInstance().trackBizStat(properties, "startPreloadVideo", adEvent.getExtras());
                break;
            }
            case AdVideoPreload: {
                StatReporter.getInstance().trackBizStat(properties, "preloadVideo", adEvent.getExtras());
                break;

            }
            case AdVideoPlay: {
                StatReporter.getInstance().trackBizStat(properties, "video_play", adEvent.getExtras());
                break;

            }
            case AdVideoPlayCancel: {
                StatReporter.getInstance().trackBizStat(properties, "video_play_cancel", adEvent.getExtras());
                break;
            }
            case AdVideoPlaySucc: {
                StatReporter.getInstance().trackBizStat(properties, "video_play_success", adEvent.getExtras());
                break;
            }
            case AdVideoPlayComplete: {
                StatReporter.getInstance().trackBizStat(properties, "video_play_complete", adEvent.getExtras());
                break;
            }
            case AdVideoPlayFail: {
                StatReporter.getInstance().trackBizStat(properties, "video_play_fail", adEvent.getExtras());
                break;
            }
            case AdVideoPause: {
                StatReporter.getInstance().trackBizStat(properties, "video_play_pause", adEvent.getExtras());
                break;
            }
            case AdVideoResume: {
                StatReporter.getInstance().trackBizStat(properties, "video_play_resume", adEvent.getExtras());
                break;
            }
            case AdVideoRewind: {
                StatReporter.getInstance().trackBizStat(properties, "video_play_rewind", adEvent.getExtras());
                break;
            }
            case AdVideoPlayFirstQuartile: {
                StatReporter.getInstance().trackBizStat(properties, "video_play_first_quartile", adEvent.getExtras());
                break;

            }
            case AdVideoPlayMidpoint: {
                StatReporter.getInstance().trackBizStat(properties, "video_play_midpoint", adEvent.getExtras());
                break;
            }
            case AdVideoPlayThirdQuartile: {
                StatReporter.getInstance().trackBizStat(properties, "video_play_third_quartile", adEvent.getExtras());
                break;
            }
            case AdVideoPlayPercentChange: {
                StatReporter.getInstance().trackBizStat(properties, "video_play_percent_change", adEvent.getExtras());
                break;
            }
            case AdVideoPlayTimeChange: {
                StatReporter.getInstance().trackBizStat(properties, "video_play_time_change", adEvent.getExtras());
                break;
            }
            case AdVideoShowLandingPage: {
                StatReporter.getInstance().trackBizStat(properties, "video_show_loading_page", adEvent.getExtras());
                break;
            }
        }
    }
}
