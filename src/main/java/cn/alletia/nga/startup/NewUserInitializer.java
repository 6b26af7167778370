/*
 * Init step that queues a LogStatTask and reports success right away, so the chain continues
 * without waiting for the task.
 */
package cn.alletia.nga.startup;

import android.app.Application;
import android.content.SharedPreferences;

import cn.ninegame.library.task.TaskExecutor;
import cn.ninegame.library.task.base.TaskPriority;
import cn.ninegame.library.util.log.Logger;

/**
 * 日志模块初始化
 */

public class NewUserInitializer extends InitStep {
    static final Logger logger = Logger.getLogger(NewUserInitializer.class.getName());
    /**
     * Set by LogStatTask when it runs; both stay null until then.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    private NewUserInitializer() {}

    public static NewUserInitializer getInstance() {
        return NewUserInitializerHolder.INSTANCE;
    }

    private static class NewUserInitializerHolder {
        /**
         * Single instance, created the first time the holder class is used.
         */
        private static volatile NewUserInitializer INSTANCE = new NewUserInitializer();
    }

    @Override
    protected final void init(Application application, InitListener callback) {
        TaskExecutor.execute(new LogStatTask(this, TaskPriority.NORMAL));
        callback.onSuccess();
    }
}
