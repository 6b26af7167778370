package cn.alletia.nga.stat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.alletia.nga.stat.store.StatRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store of encoded stat batches: one row per StatRecord (id, data, type, time).
 */
class StatDao extends SQLiteOpenHelper {

	private static final String TABLE = "stat_log";

	StatDao(Context context, String dbName) {
		// Version 1. onUpgrade does nothing, so raising this number leaves the old table as it is.
		super(context, dbName, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT keeps ids rising and never reuses them, so ordering by id gives insertion
		// order.
		db.execSQL("CREATE TABLE " + TABLE
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, data BLOB, type INTEGER, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Stores the record under a new id; the record's own id is not used. */
	void insert(StatRecord record) {
		ContentValues values = new ContentValues();
		values.put("data", record.data);
		values.put("type", record.type);
		values.put("time", record.time);
		getWritableDatabase().insert(TABLE, null, values);
	}

	/** Deletes the rows stored before cutoffMs. */
	int deleteBefore(long cutoffMs) {
		// Rows stored at exactly cutoffMs are kept.
		return getWritableDatabase().delete(TABLE, "time < ?", new String[] { String.valueOf(cutoffMs) });
	}

	/** The rows of one type, oldest first. */
	List<StatRecord> queryByType(int type) {
		List<StatRecord> records = new ArrayList<StatRecord>();
		// Sorted by id, which is insertion order because ids only grow.
		Cursor cursor = getReadableDatabase().query(TABLE, new String[] { "id", "data", "type", "time" },
				"type = ?", new String[] { String.valueOf(type) }, null, null, "id");
		try {
			while (cursor.moveToNext()) {
				records.add(new StatRecord(cursor.getLong(0), cursor.getBlob(1), cursor.getInt(2), cursor.getLong(3)));
			}
		} finally {
			cursor.close();
		}
		return records;
	}

	/**
	 * Deletes the rows listed in ids, the "(1,2,3)" text that StatReporter.joinIds builds. The ids
	 * are bound as parameters, at most 500 to a statement (SQLite caps the parameters of one).
	 */
	int deleteByIds(String ids) {
		// "(1,2,3)" becomes ["1","2","3"]. An empty "()" leaves a single empty string, which
		// parseLong rejects.
		String[] all = ids.replace("(", "").replace(")", "").split(",");
		int deleted = 0;
		// For example, 1200 ids run as three deletes of 500, 500 and 200.
		for (int from = 0; from < all.length; from += 500) {
			String[] args = new String[Math.min(500, all.length - from)];
			StringBuilder where = new StringBuilder("id IN (");
			for (int i = 0; i < args.length; i++) {
				// Parsing each id throws NumberFormatException for anything that is not a number
				// before it reaches SQL.
				args[i] = String.valueOf(Long.parseLong(all[from + i].trim()));
				where.append(i == 0 ? "?" : ",?");
			}
			where.append(')');
			deleted += getWritableDatabase().delete(TABLE, where.toString(), args);
		}
		return deleted;
	}
}
