package cn.alletia.nga.stat;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Sorts stat actions into realtime ones, the ad business events that trackBizStat and
 * trackBizStatNow record (stored as type 2, in the "bizStat" batch), and the rest, the tech
 * events such as "active", "setup", "init_success" and "init_fail" (type 1, "techStat").
 */
final class StatActions {

	/**
	 * Any action not listed here counts as a tech event, so a new ad or video event must be added
	 * here or it goes into the techStat batch.
	 */
	private static final Set<String> REALTIME = new HashSet<String>(Arrays.asList(
			// ad loading
			"load_ad_success", "load_ad_fail", "load_ad_retry", "load_ad_overtime",
			// ad events
			"fetch_success", "fetch_fail", "imp", "click", "close",
			"download", "download_success", "download_fail",
			"install", "install_start", "install_success", "install_fail",
			// video events
			"startPreloadVideo", "preloadVideo", "video_click", "video_play", "video_play_cancel",
			"video_play_success", "video_play_complete", "video_play_fail", "video_play_pause",
			"video_play_resume", "video_play_rewind", "video_play_first_quartile", "video_play_midpoint",
			"video_play_third_quartile", "video_play_percent_change", "video_play_time_change",
			"video_show_loading_page",
			// tracking url results
			"feedback_success", "feedback_fail"));

	private StatActions() {
	}

	/** A null action is not realtime. */
	static boolean isRealtime(String action) {
		// An unknown action, like null, is not realtime.
		return action != null && REALTIME.contains(action);
	}
}
