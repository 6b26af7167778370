package cn.alletia.nga.ad.loader;

import cn.ninegame.library.task.core.Task;
import cn.alletia.nga.properties.NGAVideoListener;

/**
 * Forwards video completion. AdLoader queues this only when its listener is an NGAVideoListener,
 * so the cast holds.
 */
final class CompletedTask extends Task {
    private AdLoader loader;

    CompletedTask(AdLoader loader, int taskType) {
        super(taskType);
        this.loader = loader;
    }

    @Override
    public final void run() {
        ((NGAVideoListener) loader.listener).onCompletedAd();
    }
}
