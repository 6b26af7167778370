// Replacement of the cn.ninegame library's task type constants, written for this project (outside code).
package cn.ninegame.library.task.core;

/** Where a task runs; shares one int space with TaskPriority and TaskMode. */
public final class TaskType {

    /** The Android main thread, in submission order. */
    public static final int UI = 1;

    private TaskType() {
    }
}
