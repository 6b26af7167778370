/*
 * Tells the listener the load timed out, using code 10003 and a fixed message; AdLoader queues
 * this only while nothing is loaded.
 */
package cn.alletia.nga.ad.loader;

import cn.ninegame.library.task.core.Task;

final class OverTimeTask extends Task {
    private AdLoader loader;

    OverTimeTask(AdLoader loader, int taskType) {
        super(taskType);
        this.loader = loader;
    }

    @Override
    public final void run() {
        loader.listener.onErrorAd(10003, "load ad over time");
    }
}
