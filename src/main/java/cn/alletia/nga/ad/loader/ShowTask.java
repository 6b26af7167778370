package cn.alletia.nga.ad.loader;

import cn.ninegame.library.task.core.Task;

/**
 * Forwards the show event to the loader's listener, read when the task runs.
 */
final class ShowTask extends Task {
    private AdLoader loader;

    ShowTask(AdLoader loader, int taskType) {
        super(taskType);
        this.loader = loader;
    }

    @Override
    public final void run() {
        loader.listener.onShowAd();
    }
}
