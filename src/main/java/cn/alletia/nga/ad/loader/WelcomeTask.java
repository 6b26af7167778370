/*
 * Background job queued by WelcomeLoader: run asks the plugin factory to create the welcome ad
 * from the prepared properties. Any throwable is sent back through the loader's postResult as
 * ACTION_ERROR, so failures here and failures during setup reach the same result path.
 */
package cn.alletia.nga.ad.loader;

import cn.ninegame.library.task.core.Task;
import cn.alletia.nga.plugin.AdFactory;
import cn.alletia.nga.properties.NGAWelcomeProperties;

final class WelcomeTask extends Task {
    private WelcomeLoader welcomeLoader;
    private AdFactory generator;
    private NGAWelcomeProperties properties;

    WelcomeTask(WelcomeLoader welcomeLoader, int priority, AdFactory adFactory, NGAWelcomeProperties properties) {
        super(priority);
        this.welcomeLoader = welcomeLoader;
        this.generator = adFactory;
        this.properties = properties;
    }

    @Override
    public final void run() {
        try {
            this.generator.generateWelcome(this.properties);
        } catch (Throwable e) {
            this.welcomeLoader.postResult(AdLoader.ACTION_ERROR, 0, e);
        }
    }
}
