package cn.alletia.nga.stat.store;

/**
 * One stored batch of stat counts: the encoded JSON, its type and when it was stored. An id of 0
 * means the record is not stored yet.
 */
public final class StatRecord {

	public final long id;

	public final byte[] data;

	public final int type;

	public final long time;

	/**
	 * timeMs is stored as time, the value StatDao.deleteBefore compares with its cutoff.
	 */
	public StatRecord(long id, byte[] data, int type, long timeMs) {
		this.id = id;
		this.data = data;
		this.type = type;
		this.time = timeMs;
	}
}
