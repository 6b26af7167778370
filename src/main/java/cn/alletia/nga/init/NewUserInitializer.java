package cn.alletia.nga.init;

import android.app.Application;
import android.content.SharedPreferences;

import cn.ninegame.library.task.TaskExecutor;
import cn.ninegame.library.task.base.TaskPriority;
import cn.ninegame.library.util.log.Logger;

/**
 * 日志模块初始化
 */

public class NewUserInitializer extends RequestControlConfig {
    static final Logger logger = Logger.getLogger(NewUserInitializer.class.getName());
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    private NewUserInitializer() {}

    public static NewUserInitializer getInstance() {
        return NewUserInitializerHolder.INSTANCE;
    }

    private static class NewUserInitializerHolder {
        private static volatile NewUserInitializer INSTANCE = new NewUserInitializer();
    }

    /**
     * Reports success without waiting for the task, so the task's outcome never affects the chain.
     */
    protected final void init(Application application, InitListener callback) {
        TaskExecutor.execute(new BusinessStateTask(this, TaskPriority.NORMAL));
        callback.onSuccess();
    }
}
