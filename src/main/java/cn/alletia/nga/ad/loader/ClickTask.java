package cn.alletia.nga.ad.loader;

import cn.ninegame.library.task.core.Task;

/**
 * Forwards a click to the loader's listener, read when the task runs.
 */
final class ClickTask extends Task {
    private AdLoader loader;

    ClickTask(AdLoader loader, int taskType) {
        super(taskType);
        this.loader = loader;
    }

    @Override
    public final void run() {
        loader.listener.onClickAd();
    }
}
