/*
 * Init step that starts the TIT plugin through the plugin manager and reports to the chain
 * listener. A null application returns before any callback is called. Only PluginException becomes
 * onFail; other exceptions reach the caller of start.
 */
package cn.alletia.nga.startup;

import android.app.Application;

import cn.ninegame.library.util.log.Logger;
import cn.alletia.nga.ad.SdkManager;
import cn.alletia.nga.plugin.PluginException;
import cn.alletia.nga.plugin.PluginType;

/**
 * TIT插件初始化
 */
public class TitInitializer extends InitStep {
    private static final Logger logger = Logger.getLogger(TitInitializer.class.getName());

    private TitInitializer() {}

    public static TitInitializer getInstance() {
        return TitInitializerHolder.INSTANCE;
    }

    private static class TitInitializerHolder {
        private static volatile TitInitializer INSTANCE = new TitInitializer();
    }

    @Override
    protected final void init(Application application, InitListener callback) {
        if (application == null) {
            return;
        }
        try {
            logger.debug("[InitFlow][step][name]: %s", "TIT");
            SdkManager.getInstance().getPluginManager().getPlugin(PluginType.TIT).init(application);
            // Reached only if plugin init returned without throwing, and this call starts the
            // chain's next step within the same call.
            callback.onSuccess();
        } catch (PluginException e) {
            logger.error(e);
            callback.onFail(e.getMessage());
        }
    }
}
