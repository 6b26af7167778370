/*
 * Runs the banner plugin factory's generateBanner as a task. Any throwable it raises becomes an
 * ACTION_ERROR message with error code 0 and the throwable as payload, so the loader can fall back
 * or retry.
 */
package cn.alletia.nga.ad.loader;

import cn.ninegame.library.task.core.Task;
import cn.alletia.nga.plugin.AdFactory;
import cn.alletia.nga.properties.NGABannerProperties;

final class BannerGenerateTask extends Task {
    private BannerProcessor processor;
    private AdFactory factory;
    private NGABannerProperties properties;

    BannerGenerateTask(BannerProcessor processor, int taskType, AdFactory factory, NGABannerProperties properties) {
        super(taskType);
        this.processor = processor;
        this.factory = factory;
        this.properties = properties;
    }

    @Override
    public final void run() {
        try {
            factory.generateBanner(properties);
        } catch (Throwable e) {
            processor.postResult(AdLoader.ACTION_ERROR, 0, e);
        }
    }
}
