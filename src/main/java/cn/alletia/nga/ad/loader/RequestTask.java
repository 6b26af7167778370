package cn.alletia.nga.ad.loader;

import cn.ninegame.library.task.core.Task;

/**
 * Forwards the request event to the loader's listener, read when the task runs.
 */
final class RequestTask extends Task {
    private AdLoader loader;

    RequestTask(AdLoader loader, int taskType) {
        super(taskType);
        this.loader = loader;
    }

    @Override
    public final void run() {
        loader.listener.onRequestAd();
    }
}
