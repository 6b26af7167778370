// Replacement of the cn.ninegame library's task executor, written for this project (outside code).
package cn.ninegame.library.task;

import android.os.Handler;
import android.os.Looper;

import cn.ninegame.library.task.base.TaskPriority;
import cn.ninegame.library.task.core.Task;
import cn.ninegame.library.task.core.TaskType;
import cn.ninegame.library.util.log.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Runs tasks, never on the caller's stack: {@link TaskType#UI} on the main looper in order; BACKGROUND
 * on its own thread in order; any other value on a worker pool, the lowest value first and FIFO among
 * equals. Whatever a task throws is logged, never passed on.
 */
public final class TaskExecutor {

    private static final Logger LOG = Logger.getLogger(TaskExecutor.class.getName());

    private static final int WORKERS = 3;

    private static final AtomicLong SEQUENCE = new AtomicLong();

    private static final ThreadPoolExecutor POOL = new ThreadPoolExecutor(WORKERS, WORKERS,
            30, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(), threads("nga-task-"));

    private static final ExecutorService BACKGROUND =
            Executors.newSingleThreadExecutor(threads("nga-task-bg-"));

    static {
        POOL.allowCoreThreadTimeOut(true);
    }

    private TaskExecutor() {
    }

    public static void execute(Task task) {
        int type = task.getTaskType();
        Entry entry = new Entry(task, type);
        if (type == TaskType.UI) {
            new Handler(Looper.getMainLooper()).post(entry);
        } else if (type == TaskPriority.BACKGROUND) {
            BACKGROUND.execute(entry);
        } else {
            POOL.execute(entry);
        }
    }

    private static ThreadFactory threads(final String prefix) {
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, prefix + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        };
    }

    /** A queued task, ordered by its value and then by submission. */
    private static final class Entry implements Runnable, Comparable<Entry> {

        private final Task task;
        private final int priority;
        private final long sequence = SEQUENCE.incrementAndGet();

        Entry(Task task, int priority) {
            this.task = task;
            this.priority = priority;
        }

        @Override
        public void run() {
            try {
                task.run();
            } catch (Throwable t) {
                LOG.error(t);
            }
        }

        @Override
        public int compareTo(Entry other) {
            return priority != other.priority ? Integer.compare(priority, other.priority)
                    : Long.compare(sequence, other.sequence);
        }
    }
}
