// Replacement of the cn.ninegame library's task mode constants, written for this project (outside code).
package cn.ninegame.library.task.mode;

import cn.ninegame.library.task.base.TaskPriority;
import cn.ninegame.library.task.core.TaskType;

/** Thread modes; shares one int space with TaskPriority and TaskType. */
public final class TaskMode {

    /** The Android main thread, in submission order. */
    public static final int UI = TaskType.UI;

    /** The background lane, for long work. */
    public static final int BACKGROUND = TaskPriority.BACKGROUND;

    private TaskMode() {
    }
}
