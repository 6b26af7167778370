package cn.alletia.nga.plugin.tit.preload;

import com.uc.apollo.widget.VideoView;

/**
 * Reports the playback progress every interval while the video plays. It keeps re-posting itself
 * on the video view, so it stops once the view is released or detached (completion, destroy).
 */
final class PlaybackProgressRunnable implements Runnable {
    /**
     * In milliseconds.
     */
    private static final long INTERVAL = 500;

    private final VideoAdActivity activity;

    PlaybackProgressRunnable(VideoAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        VideoView videoView = activity.videoView;
        // A cleared view ends the chain, since nothing re-posts it.
        if (videoView == null) {
            return;
        }
        // While paused it only re-posts, so progress resumes without being started again.
        if (videoView.isPlaying()) {
            activity.reportProgress();
        }
        // Post it once: each extra post starts another chain, and progress is then reported more
        // often.
        videoView.postDelayed(this, INTERVAL);
    }
}
