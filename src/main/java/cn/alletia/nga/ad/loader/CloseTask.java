package cn.alletia.nga.ad.loader;

import cn.ninegame.library.task.core.Task;

/**
 * Forwards a close to the loader's listener, after AdLoader has unregistered.
 */
final class CloseTask extends Task {
    private AdLoader loader;

    CloseTask(AdLoader loader, int taskType) {
        super(taskType);
        this.loader = loader;
    }

    @Override
    public final void run() {
        loader.listener.onCloseAd();
    }
}
