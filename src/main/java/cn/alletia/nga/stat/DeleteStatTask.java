package cn.alletia.nga.stat;

import cn.ninegame.library.task.core.Task;

/**
 * Deletes uploaded stat rows as a background task. ids is the "(id,...)" list built by joinIds.
 */
final class DeleteStatTask extends Task {

	private StatReporter reporter;

	private String ids;

	DeleteStatTask(StatReporter reporter, int priority, String ids) {
		super(priority);
		this.reporter = reporter;
		this.ids = ids;
	}

	@Override
	public final void run() {
		int deleted = reporter.dao.deleteByIds(ids);
		StatReporter.log.debug("Stat# stat deleteStatFromDB ids: %s %s deleted", ids, deleted);
	}
}
