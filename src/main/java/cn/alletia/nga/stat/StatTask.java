package cn.alletia.nga.stat;

import android.content.Context;

/**
 * A stat sink that StatThread drives: flushCounts on every tick, uploadStats(type) on each
 * type's interval.
 */
public abstract class StatTask {

	/**
	 * Stored as given for subclasses; this class never reads it.
	 */
	protected final Context context;

	public StatTask(Context context) {
		this.context = context;
	}

	/** Moves the counts kept in memory into storage. */
	public abstract void flushCounts();

	/** Uploads the stored records of the given type. */
	protected abstract void uploadStats(int type);
}
