/*
 * Builds stat lines, counts duplicates in memory, stores them encoded in a local database and
 * uploads them. Each line is backtick-separated key=value text that starts with ct=techStat or
 * ct=bizStat. Some entry points post one line at once through sendLogs, and the others add it to
 * pendingCounts through countStat. StatThread periodically calls flushCounts, which drains the
 * counts into one encoded JSON record per type. It then calls uploadStats(type), which merges the
 * stored records, posts them, and passes their row ids to StatUploadCallback so that
 * DeleteStatTask can remove them after a 200 response.
 */
package cn.alletia.nga.stat;

import android.content.Context;
import android.text.TextUtils;

import cn.ninegame.library.util.log.Logger;
import cn.alletia.nga.ad.AdInfo;
import cn.alletia.nga.ad.SdkManager;
import cn.alletia.nga.api.ApiUrls;
import cn.alletia.nga.request.ApiRequests;
import cn.alletia.nga.net.codec.ByteCodec;
import cn.alletia.nga.properties.NGAProperties;
import cn.alletia.nga.stat.store.StatRecord;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatReporter extends StatTask {

	/**
	 * Package-private so that DeleteStatTask and StatUploadCallback log through the same logger.
	 */
	static final Logger log = Logger.getLogger(StatReporter.class.getName());
	private static StatReporter instance;
	/**
	 * Package-private because DeleteStatTask deletes uploaded rows through this dao.
	 */
	StatDao dao;
	/**
	 * Maps a full stat line to the number of times it was counted since the last flushCounts.
	 */
	private final ConcurrentHashMap<String, Integer> pendingCounts;

	/**
	 * The instance is built from SdkManager's app context, so SdkManager must already hold a
	 * context on the first call.
	 */
	public static synchronized StatReporter getInstance() {
		if (instance == null) {
			synchronized (StatReporter.class) {
				if (instance == null) {
					instance = new StatReporter(SdkManager.getInstance().getAppContext());
				}
			}
		}
		return instance;
	}

	private StatReporter(Context context) {
		super(context);
		this.pendingCounts = new ConcurrentHashMap<String, Integer>(16, 0.9F, 1);
		this.dao = new StatDao(context, "bizlog_dao.db");
	}

	/**
	 * Only the first five values are kept, as a1 to a5, and a null becomes empty; trackStat("x",
	 * "p", null) gives "ct=techStat`action=x`a1=p`a2=`". The line is counted in memory and
	 * uploaded on a later flush.
	 */
	public final void trackStat(String tag, String... values) {
		StringBuilder sb = new StringBuilder();
		sb.append("ct=techStat`action=").append(tag);
		if (values.length > 0) {
			int limit = Math.min(5, values.length);
			for (int i = 0; i < limit; i++) {
				String a = values[i] == null ? "" : values[i];
				sb.append('`').append("a").append(i + 1).append("=").append(a);
			}
		}
		sb.append('`');

		countStat(sb.toString());
	}

	/**
	 * Builds the same line as trackStat but posts it at once with null ids, so a failed upload
	 * puts it back into the counts; any exception is only logged.
	 */
	public final void trackStatNow(String tag, String... values) {
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("ct=techStat`action=").append(tag);
			int limit = Math.min(5, values.length);
			for (int i = 0; i < limit; i++) {
				String a = values[i] == null ? "" : values[i];
				sb.append('`').append("a").append(i + 1).append("=").append(a);
			}
			sb.append('`');
			JSONArray jsonArray = new JSONArray();
			jsonArray.put(sb.toString());
			sendLogs(jsonArray, null);
		} catch (Exception e) {
			log.error(e);
		}
	}

	/**
	 * ext is applied after the ad fields, so it overrides any key it shares with them, and entries
	 * with empty values are left out. Key order follows HashMap iteration and is not fixed. The
	 * line is posted at once.
	 */
	public final <T extends NGAProperties> void trackBizStat(T p, String action, Map<String, String> ext) {
		try {
			AdInfo adInfo = AdInfo.fromProperties(p);
			Map<String, String> ps = new HashMap<String, String>();
			ps.put("posId", p.getPositionId());
			ps.put("appId", p.getAppId());
			ps.put("impId", adInfo.getImpId());
			ps.put("platformId", adInfo.getPlatformId());
			ps.put("adType", String.valueOf(AdInfo.getAdTypeCode(p, adInfo.getAdType())));
			ps.put("bid", adInfo.getBidId());

			if (ext != null) {
				ps.putAll(ext);
			}

			StringBuilder sb = new StringBuilder();
			sb.append("ct=bizStat`action=").append(action);
			for (Map.Entry<String, String> entry : ps.entrySet()) {
				if (!TextUtils.isEmpty(entry.getValue())) {
					sb.append("`").append(entry.getKey()).append("=").append(entry.getValue());
				}
			}
			sb.append("`");
			JSONArray log = new JSONArray();
			log.put(sb.toString());
			sendLogs(log, null);
		} catch (Exception e) {
			log.error(e);
		}
	}

	/**
	 * Builds the same bizStat line as trackBizStat, but counts it in memory instead of posting it.
	 */
	public final <T extends NGAProperties> void trackBizStatNow(T p, String action, Map<String, String> ext) {
		try {
			AdInfo adInfo = AdInfo.fromProperties(p);
			Map<String, String> ps = new HashMap<String, String>();
			ps.put("posId", p.getPositionId());
			ps.put("appId", p.getAppId());
			ps.put("impId", adInfo.getImpId());
			ps.put("platformId", adInfo.getPlatformId());
			ps.put("adType", String.valueOf(AdInfo.getAdTypeCode(p, adInfo.getAdType())));
			ps.put("bid", adInfo.getBidId());

			if (ext != null) {
				ps.putAll(ext);
			}
			StringBuilder sb = new StringBuilder();
			sb.append("ct=bizStat`action=").append(action);
			for (Map.Entry<String, String> entry : ps.entrySet()) {
				if (!TextUtils.isEmpty(entry.getValue())) {
					sb.append("`").append(entry.getKey()).append("=").append(entry.getValue());
				}
			}
			sb.append("`");
			countStat(sb.toString());

		} catch (Exception e) {
			log.error(e);
		}
	}

	// 上传日志失败后，重新放入缓存，等待下次发送。
	void requeueLogs(JSONArray logs) {
		// Each returned line is counted once more, so a line that failed to upload is sent again
		// with the next flush.
		if (logs != null && logs.length() > 0) {
			for (int i = 0; i < logs.length(); i++) {
				try {
					countStat(logs.getString(i));
				} catch (JSONException e) {
					log.error(e);
				}
			}
		}
	}

	/**
	 * Shares this object's lock with flushCounts, so no increment can land while the counts are
	 * being drained. If memory runs out, every pending count is dropped.
	 */
	private synchronized void countStat(String key) {
		if (key != null) {
			Integer count = this.pendingCounts.get(key);
			try {
				if (count == null) {
					this.pendingCounts.put(key, 1);
				} else {
					pendingCounts.put(key, count.intValue() + 1);
				}
			} catch (OutOfMemoryError e) {
				this.pendingCounts.clear();
			}
		}
	}

	@Override
	public final synchronized void flushCounts() {
		if (!this.pendingCounts.isEmpty()) {
			try {
				JSONObject bizStatJsonObject = new JSONObject();
				JSONObject techStatJsonObject = new JSONObject();
				for (String key : this.pendingCounts.keySet()) {
					// Each key is removed as it is read, so the counts start empty after the
					// flush.
					int count = this.pendingCounts.remove(key).intValue();
					String action = null;
					// For "ct=techStat`action=foo`a1=x`", the action found is "foo". A key with no
					// "`action=" keeps a null action.
					if (!TextUtils.isEmpty(key)) {
						String template = "`action=";
						int index = key.indexOf(template);
						if (index != -1) {
							int start = index + template.length();
							int end = key.indexOf('`', start);
							if (end == -1) {
								end = key.length();
							}
							action = key.substring(start, end);
						}

					}
					// Realtime actions are stored as type 2 and all others as type 1.
					if (StatActions.isRealtime(action)) {
						bizStatJsonObject.put(key, count);
					} else {
						techStatJsonObject.put(key, count);
					}
				}

				if (bizStatJsonObject.length() > 0) {
					// Each type is written as its own record, holding the encoded JSON that maps
					// each line to its count.
					saveRecord(2, ByteCodec.encode(bizStatJsonObject.toString().getBytes(), ByteCodec.KEY));
				}
				if (techStatJsonObject.length() > 0) {
					saveRecord(1, ByteCodec.encode(techStatJsonObject.toString().getBytes(), ByteCodec.KEY));
				}
			} catch (OutOfMemoryError e2) {
				this.pendingCounts.clear(); // 当内存不足的时候，无法创建JSONObject，直接将数据不处理
			} catch (Exception e1) {
				log.trace(e1);
			}
		}
	}

	@Override
	protected final void uploadStats(int type) {
		try {
			// Before reading, passes a cutoff of 604800000 ms (seven days) before now to
			// deleteBefore.
			dao.deleteBefore(System.currentTimeMillis() - 604800000L);
			
			List<StatRecord> records = dao.queryByType(type);
			if (records != null && records.size() > 0) {
				log.debug("list.size" + records.size());
				HashMap<String, Integer> map = aggregateCounts(records);
				if (map.size() > 0) {
					JSONArray logs = toJsonArray(map);
					// The row ids go with the upload so the callback can delete exactly these rows
					// after a 200. Otherwise the rows stay and are merged and sent again on the
					// next cycle.
					sendLogs(logs, joinIds(records));
				}
			}
		} catch (OutOfMemoryError e2) {
			log.error(e2);
		} catch (Exception e) {
			log.error(e);
		}
	}

	/**
	 * Counts for the same line are summed across records; {"k":2} and {"k":3} give k=5. A record
	 * that does not decode to valid JSON throws, which aborts the whole upload.
	 */
	private static HashMap<String, Integer> aggregateCounts(List<StatRecord> records) throws JSONException {
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		for (StatRecord record : records) {
			String json = ByteCodec.decode(record.data, ByteCodec.KEY);
			log.debug(json);
			JSONObject jsonObject = new JSONObject(json);
			Iterator<?> keys = jsonObject.keys();
			while (keys.hasNext()) {
				String key = keys.next().toString();
				int pv = jsonObject.getInt(key);
				Integer num = map.get(key);
				if (num == null) {
					map.put(key, pv);
				} else {
					map.put(key, pv + num.intValue());
				}
			}
		}
		return map;
	}

	private static JSONArray toJsonArray(HashMap<String, Integer> map) {
		JSONArray jsonArray = new JSONArray();
		StringBuilder tmp = new StringBuilder(65536);
		for (Map.Entry<String, Integer> entry : map.entrySet()) {
			// Keys already end with a backtick, so "…`a1=p`" with 5 becomes "…`a1=p`pv=5". The
			// builder is reused and cleared after each entry.
			tmp.append(entry.getKey()).append("pv=").append(entry.getValue());
			jsonArray.put(tmp.toString());
			tmp.delete(0, tmp.length());
		}
		return jsonArray;
	}

	/**
	 * A null ids value means the lines came from memory. Otherwise ids lists the database rows to
	 * delete after a 200 response. While the SDK is not running nothing is sent: lines from memory
	 * go back into the counts, and stored rows stay.
	 */
	private void sendLogs(JSONArray logs, String ids) throws JSONException {
		JSONObject logsObject = null;

		if (logs == null) {
			log.info("Stat# send no data");
		} else {
			logsObject = new JSONObject();
			logsObject.put("logs", logs);
			if (SdkManager.getInstance().isRunning()) {
				logsObject.put("appId", SdkManager.getInstance().getAppId());
				// The callback keeps ids and logs so it can either delete the stored rows or put
				// the lines back into the counts.
				ApiRequests.postAsync(ApiUrls.STAT_URL, logsObject, new StatUploadCallback(this, ids, logs));
			} else if (ids == null) {
				requeueLogs(logs);
			}
		}
	}

	private void saveRecord(int type, byte[] data) {
		dao.insert(new StatRecord(0, data, type, System.currentTimeMillis()));
	}

	/**
	 * Rows 4 and 7 give "(4,7)"; the trailing comma is removed before the closing parenthesis.
	 */
	private static String joinIds(List<StatRecord> records) {
		StringBuilder sb = new StringBuilder();
		sb.append('(');
		for (StatRecord record : records) {
			sb.append(record.id);
			sb.append(',');
		}
		sb.deleteCharAt(sb.length() - 1).append(')');
		return sb.toString();
	}
}
