/*
 * Starts a welcome ad load for one platform. generate puts a listener wrapper bound to this loader
 * on the properties, looks up the platform's plugin factory and queues a WelcomeTask that builds
 * the ad in the background. Setup failures, including a missing factory, are reported through
 * postResult as ACTION_ERROR instead of being thrown.
 */
package cn.alletia.nga.ad.loader;

import cn.ninegame.library.task.TaskExecutor;
import cn.ninegame.library.task.base.TaskPriority;
import cn.alletia.nga.ad.AdInfo;
import cn.alletia.nga.ad.SdkManager;
import cn.alletia.nga.plugin.AdFactory;
import cn.alletia.nga.properties.NGAProperties;
import cn.alletia.nga.properties.NGAWelcomeListener;
import cn.alletia.nga.properties.NGAWelcomeProperties;

public final class WelcomeLoader extends AdProcessor {

    WelcomeLoader(String platform, int messageWhat, int processorId, AdInfo extra) {
        super(platform, messageWhat, processorId, extra);
    }

    @Override
    final void generate(NGAProperties properties) {
        // The cast sits outside the try, so properties of another type raise ClassCastException to
        // the caller rather than producing an error result.
        NGAWelcomeProperties welcomeProperties = (NGAWelcomeProperties) properties;
        this.listener = new WelcomeListenerWrapper(this);
        welcomeProperties.setListener((NGAWelcomeListener) this.listener);
        try {
            AdFactory factory = SdkManager.getInstance().getPluginManager().getFactory(this.platform);
            if (factory == null) {
                throw new IllegalArgumentException("factory == null, platformName=" + this.platform);
            }
            // the plugin creates the welcome ad off the caller's thread
            TaskExecutor.execute(new WelcomeTask(this, TaskPriority.NORMAL, factory, welcomeProperties));
        } catch (Throwable e) {
            postResult(AdLoader.ACTION_ERROR, 0, e);
        }
    }
}
