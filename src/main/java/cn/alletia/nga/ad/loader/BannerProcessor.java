/*
 * Banner processor. generate casts the properties to banner properties and installs a
 * BannerListenerAdapter as their listener. It then queues a BannerGenerateTask with the factory
 * registered under this processor's platform name. A missing factory, or any throwable during the
 * lookup or queuing, is posted as ACTION_ERROR instead of being thrown.
 */
package cn.alletia.nga.ad.loader;

import cn.ninegame.library.task.TaskExecutor;
import cn.ninegame.library.task.core.TaskType;
import cn.alletia.nga.ad.AdInfo;
import cn.alletia.nga.ad.SdkManager;
import cn.alletia.nga.plugin.AdFactory;
import cn.alletia.nga.properties.NGABannerListener;
import cn.alletia.nga.properties.NGABannerProperties;
import cn.alletia.nga.properties.NGAProperties;

public final class BannerProcessor extends AdProcessor {

    BannerProcessor(String platform, int messageWhat, int processorId, AdInfo extra) {
        super(platform, messageWhat, processorId, extra);
    }

    @Override
    final void generate(NGAProperties properties) {

        // Outside the try, so properties of another kind throw here instead of being posted as an
        // error.
        NGABannerProperties bannerProperties = (NGABannerProperties) properties;

        // The same extra data that start already set.
        properties.setExtraData(extra);

        listener = new BannerListenerAdapter(this);
        bannerProperties.setListener((NGABannerListener) listener);

        try {
            // Looked up by the platform name given at creation (the DSP or GDT plugin type from
            // ResponseCallback). A null result is turned into an exception so the catch below
            // reports it.
            AdFactory factory = SdkManager.getInstance().getPluginManager().getFactory(platform);
            if (factory == null) {
                throw new IllegalArgumentException("factory == null, platformName=" + platform);
            }
            TaskExecutor.execute(new BannerGenerateTask(this, TaskType.UI, factory, bannerProperties));
        } catch (Throwable e) {
            postResult(AdLoader.ACTION_ERROR, 0, e);
        }
    }
}
