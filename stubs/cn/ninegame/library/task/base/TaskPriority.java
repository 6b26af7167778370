// Replacement of the cn.ninegame library's task priorities, written for this project (outside code).
package cn.ninegame.library.task.base;

/**
 * The one int space of TaskType, TaskMode and TaskPriority (TaskType.UI is 1). UI runs on the main
 * thread; NORMAL and NETWORK share the worker pool, a lower value first; BACKGROUND has a lane of its
 * own, so long work there never holds up the pool.
 */
public final class TaskPriority {

    public static final int NORMAL = 2;

    public static final int NETWORK = 3;

    /** Same value as TaskMode.BACKGROUND. */
    public static final int BACKGROUND = 4;

    private TaskPriority() {
    }
}
