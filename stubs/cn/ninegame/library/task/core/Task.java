// Replacement of the cn.ninegame library's task base, written for this project (outside code).
package cn.ninegame.library.task.core;

/**
 * A unit of work for {@link cn.ninegame.library.task.TaskExecutor}. The int picks where it runs:
 * {@link TaskType#UI} on the main thread, a {@link cn.ninegame.library.task.base.TaskPriority} on a
 * worker thread (one int space, see TaskPriority).
 */
public abstract class Task implements Runnable {

    private final int type;

    public Task(int type) {
        this.type = type;
    }

    public final int getTaskType() {
        return type;
    }

    @Override
    public abstract void run();
}
