/*
 * Video processor. generate casts the properties to video properties and installs a
 * VideoListenerAdapter as their listener. It then queues a VideoGenerateTask with the factory
 * registered under this processor's platform name. It relies on start for the extra data. A
 * missing factory, or any throwable during the lookup or queuing, is posted as ACTION_ERROR
 * instead of being thrown.
 */
package cn.alletia.nga.ad.loader;

import cn.ninegame.library.task.TaskExecutor;
import cn.ninegame.library.task.core.TaskType;
import cn.alletia.nga.ad.AdInfo;
import cn.alletia.nga.ad.SdkManager;
import cn.alletia.nga.plugin.AdFactory;
import cn.alletia.nga.properties.NGAProperties;
import cn.alletia.nga.properties.NGAVideoListener;
import cn.alletia.nga.properties.NGAVideoProperties;

public final class VideoProcessor extends AdProcessor {

    VideoProcessor(String platform, int messageWhat, int processorId, AdInfo extra) {
        super(platform, messageWhat, processorId, extra);
    }

    @Override
    final void generate(NGAProperties properties) {

        // Outside the try, so properties of another kind throw here instead of being posted as an
        // error.
        NGAVideoProperties videoProperties = (NGAVideoProperties) properties;

        listener = new VideoListenerAdapter(this);
        videoProperties.setListener((NGAVideoListener) listener);

        try {

            // A null factory means no plugin is registered under this name; the exception below
            // routes that case to the error path.
            AdFactory factory = SdkManager.getInstance().getPluginManager().getFactory(platform);
            if (factory == null) {
                throw new IllegalArgumentException("factory == null, platformName=" + platform);
            }
            TaskExecutor.execute(new VideoGenerateTask(this, TaskType.UI, factory, videoProperties));

        } catch (Throwable e) {
            postResult(AdLoader.ACTION_ERROR, 0, e);
        }
    }

}
