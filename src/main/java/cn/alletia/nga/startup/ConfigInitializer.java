/*
 * Init step that fetches remote configuration by queuing a ConfigTask on the task executor and
 * returns at once. The task, not this method, calls the listener, so the chain moves on only when
 * the fetch has finished.
 */
package cn.alletia.nga.startup;

import android.app.Application;

import cn.ninegame.library.task.TaskExecutor;
import cn.ninegame.library.task.base.TaskPriority;
import cn.ninegame.library.util.log.Logger;

/**
 * 配置信息的获取
 */
public class ConfigInitializer extends InitStep {
    static final Logger logger = Logger.getLogger(ConfigInitializer.class.getName());

    private ConfigInitializer() {}

    public static ConfigInitializer getInstance() {
        return ConfigInitializerHolder.INSTANCE;
    }

    private static class ConfigInitializerHolder {
        private static volatile ConfigInitializer INSTANCE = new ConfigInitializer();
    }

    @Override
    protected final void init(Application application, InitListener callback) {
        TaskExecutor.execute(new ConfigTask(this, TaskPriority.NORMAL, callback));
    }
}
