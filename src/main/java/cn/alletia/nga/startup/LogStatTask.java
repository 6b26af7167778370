/*
 * Task that starts stat reporting, records in shared preferences whether this is the first launch,
 * and sends "setup" stats on every run plus "active" stats on the first launch. It stores its
 * preferences and editor in the owning NewUserInitializer's fields.
 */
package cn.alletia.nga.startup;

import android.content.Context;

import cn.ninegame.library.task.core.Task;
import cn.alletia.nga.ad.SdkManager;
import cn.alletia.nga.stat.StatReporter;
import cn.alletia.nga.stat.StatThread;
import cn.alletia.nga.util.CipherUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

final class LogStatTask extends Task {
    private NewUserInitializer owner;

    LogStatTask(NewUserInitializer initializer, int priority) {
        super(priority);
        owner = initializer;
    }

    @Override
    public final void run() {
        NewUserInitializer.logger.debug("[InitFlow][step][name]: %s", "Log");
        // 初始化数据统计
        StatThread.start(SdkManager.getInstance().getAppContext());

        owner.preferences = SdkManager.getInstance().getAppContext().getSharedPreferences("newUser", Context.MODE_PRIVATE);
        // A missing key reads as true, so only the first run sees a new user; commit then writes
        // false synchronously before any stats are sent.
        Boolean isNewUser = owner.preferences.getBoolean("isNewUser", true);
        if (isNewUser) {
            // 已经启动, 不是新用户
            owner.editor = owner.preferences.edit();
            owner.editor.putBoolean("isNewUser", false);
            owner.editor.commit();
        }
        NewUserInitializer.logger.debug("[InitFlow][step][out]: isNewUser : %s", isNewUser);
        // The date string uses the device's default locale and time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = simpleDateFormat.format(new Date());
        if (isNewUser) {
            StatReporter.getInstance().trackStatNow("active", SdkManager.getInstance().getDeviceInfo().getUtdid(), SdkManager.getInstance().getAppId(), CipherUtil.getSdkVersion(), dateStr);
        }
        StatReporter.getInstance().trackStatNow("setup", SdkManager.getInstance().getDeviceInfo().getUtdid(), SdkManager.getInstance().getAppId(), CipherUtil.getSdkVersion(), dateStr);
    }
}
