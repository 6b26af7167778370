/*
 * Passes the ready payload to onReadyAd only when it is an NGAdController. Any other payload,
 * including null, is dropped, although the loader is already marked loaded.
 */
package cn.alletia.nga.ad.loader;

import cn.ninegame.library.task.core.Task;
import cn.alletia.nga.properties.NGAdController;

final class ReadyTask extends Task {
    private AdLoader loader;
    private Object value;

    ReadyTask(AdLoader loader, int taskType, Object value) {
        super(taskType);
        this.loader = loader;
        this.value = value;
    }

    @Override
    public final void run() {
        if (value instanceof NGAdController) {
            loader.listener.onReadyAd((NGAdController) value);
        }
    }
}
