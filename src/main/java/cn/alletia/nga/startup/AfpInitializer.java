/*
 * Init step that starts the AFP plugin through the plugin manager and reports the result to the
 * chain listener. Any Throwable is logged and passed to onFail with its message. A null
 * application ends the step early, and neither callback method is called.
 */
package cn.alletia.nga.startup;

import android.app.Application;

import cn.ninegame.library.util.log.Logger;
import cn.alletia.nga.ad.SdkManager;
import cn.alletia.nga.plugin.PluginType;

/**
 * AFP插件初始化
 */
public class AfpInitializer extends InitStep {
    private static final Logger logger = Logger.getLogger(AfpInitializer.class.getName());

    private AfpInitializer() {}

    public static AfpInitializer getInstance() {
        return AfpInitializerHolder.INSTANCE;
    }

    @Override
    protected final void init(Application application, InitListener callback) {
        try {
            logger.debug("[InitFlow][step][name]: %s", "AFP");

            if (application == null) {
                return;
            }
            //初始化AFP插件
            SdkManager.getInstance().getPluginManager().getPlugin(PluginType.AFP).init(application);
            // Both callback calls check for null, so a null listener simply skips reporting.
            if (callback != null) {
                callback.onSuccess();
            }
        } catch (Throwable e) {
            logger.error(e);
            if (callback != null) {
                callback.onFail(e.getMessage());
            }
        }
    }

    private static class AfpInitializerHolder {
        /**
         * The holder class is loaded on the first getInstance call, which creates the single
         * instance lazily.
         */
        private static volatile AfpInitializer INSTANCE = new AfpInitializer();
    }
}
