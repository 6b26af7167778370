/*
 * Forwards a welcome countdown tick. AdLoader queues it only for an NGAWelcomeListener, and the
 * payload must be a non-null Long for the cast and unboxing.
 */
package cn.alletia.nga.ad.loader;

import cn.ninegame.library.task.core.Task;
import cn.alletia.nga.properties.NGAWelcomeListener;

final class WelcomeTickTask extends Task {
    private AdLoader loader;
    private Object value;

    WelcomeTickTask(AdLoader loader, int taskType, Object value) {
        super(taskType);
        this.loader = loader;
        this.value = value;
    }

    @Override
    public final void run() {
        ((NGAWelcomeListener) loader.listener).onTimeTickAd((Long) value);
    }
}
