/*
 * A background thread that, every ten seconds, drains each registered StatTask's in-memory counts
 * into storage and then uploads stored stats. Type 1 is uploaded every two minutes, and type 2
 * every thirty seconds in between. start registers the StatReporter singleton and launches the
 * thread only once. The loop ends only when its sleep is interrupted.
 */
package cn.alletia.nga.stat;

import android.content.Context;

import cn.ninegame.library.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class StatThread extends Thread {

	private final static Logger log = Logger.getLogger(StatThread.class.getName());

	private static StatThread instance;

	private volatile boolean flushing;

	private static boolean started = false;

	private final static List<StatTask> tasks = new ArrayList<>(2);

	// 上传类型 2 数据的间隔
	private final int flushIntervalMs;

	// 上传类型 1 数据的间隔
	private final int uploadIntervalMs;

	public static void start(Context context) {
		if (instance == null) {
			instance = new StatThread();
			tasks.add(StatReporter.getInstance());
			instance.start();
		}
	}

	private StatThread() {
		this.setName(getClass().getSimpleName());
		flushIntervalMs = 30 * 1000; // 半分钟
		uploadIntervalMs = 120 * 1000;
	}

	@Override
	public void run() {
		if (started)
			return;
		started = true;
		long lastBizUpload = 0L;
		long lastTechUpload = 0L;
		while (true) {
			try {
				sleep(10L * 1000L);
			} catch (InterruptedException e) {
				return;
			}

			try {
				for (final StatTask task : tasks) {
					task.flushCounts();
				}
			} catch (OutOfMemoryError e) {
				log.error(e);
			}

			if (!flushing) {

				final long now = System.currentTimeMillis();
				// Type 1 runs on the first pass, when the clock has moved back, or after two
				// minutes. It also resets the type 2 timer, so one tick never uploads both types.
				if (lastTechUpload == 0L || lastTechUpload > now || lastTechUpload + uploadIntervalMs <= now) {
					flush(1);
					lastBizUpload = lastTechUpload = System.currentTimeMillis();
				} else if (lastBizUpload + flushIntervalMs <= now) {
					flush(2);
					lastBizUpload = System.currentTimeMillis();
				}
			}
		}
	}

	private void flush(int type) {

		flushing = true;
		try {
			for (final StatTask task : tasks) {
				task.uploadStats(type);
			}
		} catch (Exception e) {
			log.warn(e.toString());
		} finally {
			// Cleared in finally, so a task that throws cannot block later uploads.
			flushing = false;
		}
	}
}
