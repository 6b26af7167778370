/*
 * Runs the insert plugin factory's generateInsert as a task. Any throwable it raises becomes an
 * ACTION_ERROR message with error code 0 and the throwable as payload, so the loader can fall back
 * or retry.
 */
package cn.alletia.nga.ad.loader;

import cn.ninegame.library.task.core.Task;
import cn.alletia.nga.plugin.AdFactory;
import cn.alletia.nga.properties.NGAInsertProperties;

final class InsertGenerateTask extends Task {
    private InsertProcessor processor;
    private AdFactory factory;
    private NGAInsertProperties properties;

    InsertGenerateTask(InsertProcessor processor, int taskType, AdFactory factory, NGAInsertProperties properties) {
        super(taskType);
        this.processor = processor;
        this.factory = factory;
        this.properties = properties;
    }

    @Override
    public final void run() {
        try {
            factory.generateInsert(properties);
        } catch (Throwable e) {
            processor.postResult(AdLoader.ACTION_ERROR, 0, e);
        }
    }
}
