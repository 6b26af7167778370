/*
 * Decides what happens to lines after an upload. Stored rows are deleted on a 200 response. Lines
 * sent straight from memory are put back into the counts on any other status or on failure.
 */
package cn.alletia.nga.stat;

import android.text.TextUtils;

import cn.ninegame.library.task.TaskExecutor;
import cn.ninegame.library.task.base.TaskPriority;
import cn.alletia.nga.request.NetCallback;
import cn.alletia.nga.net.request.ApiResponse;

import java.io.IOException;

import org.apache.http.HttpStatus;
import org.json.JSONArray;

/**
 * Handles a stat upload result. ids holds the row id list from joinIds, or null for lines sent
 * straight from memory.
 */
final class StatUploadCallback implements NetCallback {

	private StatReporter reporter;

	private String ids;

	private JSONArray logs;

	StatUploadCallback(StatReporter reporter, String ids, JSONArray logs) {
		this.reporter = reporter; 
		this.ids = ids;
		this.logs = logs;
	}

	@Override
	public final void onResponse(ApiResponse response) {
		if (response.getStatusCode() == HttpStatus.SC_OK) {
			if (!TextUtils.isEmpty(ids)) {
				// Deletion runs as a separate background task. Lines sent from memory need no
				// action on success.
				TaskExecutor.execute(new DeleteStatTask(reporter, TaskPriority.BACKGROUND, ids));
			}
		} else if (TextUtils.isEmpty(ids)) {// 上传日志失败后，重新放入缓存，等待下次发送。
			reporter.requeueLogs(logs);
		}

		try {
			// The response is closed whatever its status.
			response.close();
		} catch (IOException e) {
			StatReporter.log.error(e);
		}
	}

	@Override
	public final void onFailure(Exception e) {

		if (TextUtils.isEmpty(ids)) {// 上传日志失败后，重新放入缓存，等待下次发送。
			reporter.requeueLogs(logs);
		}
		
		StatReporter.log.error(e);
	}
}
