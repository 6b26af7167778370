package cn.alletia.nga.stat;

import cn.ninegame.library.task.core.Task;

/**
 * Deletes uploaded stat rows as a background task. action is the "(id,...)" list built by joinIds.
 */
final class DeleteStatTask extends Task {

	private StatReporter reporter;

	private String action;

	DeleteStatTask(StatReporter reporter, int priority, String action) {
		super(priority);
		this.reporter = reporter;
		this.action = action;
	}

	@Override
	public final void run() {
		int deleted = reporter.dao.deleteByIds(action);
		StatReporter.log.debug("Stat# stat deleteStatFromDB ids: %s %s deleted", action, deleted);
	}
}
