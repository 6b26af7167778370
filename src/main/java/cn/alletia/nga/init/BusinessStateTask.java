package cn.alletia.nga.init;

import android.content.Context;

import cn.ninegame.library.task.base.BaseTask;
import cn.alletia.nga.request.SdkContext;
import cn.alletia.nga.track.stat.StatInit;
import cn.alletia.nga.track.stat.StatService;

import java.text.SimpleDateFormat;
import java.util.Date;

final class BusinessStateTask extends BaseTask {
    private NewUserInitializer owner;

    BusinessStateTask(NewUserInitializer initializer, int id) {
        super(id);
        owner = initializer;
    }

    @Override
    public final void run() {
        NewUserInitializer.logger.debug("init BusinessState", new Object[0]);

        // 初始化数据统计
        StatInit.init(SdkContext.getInstance().getAppContext());
        NewUserInitializer.logger.debug("MyApp init StatService.startStat", new Object[0]);

        // A missing key reads as true, so only the first run on a fresh preferences file counts as
        // new. commit writes synchronously before the events go out.
        owner.preferences = SdkContext.getInstance().getAppContext().getSharedPreferences("newUser", Context.MODE_PRIVATE);
        Boolean isNewUser = owner.preferences.getBoolean("isNewUser", true);
        if (isNewUser) {
            // 已经启动, 不是新用户
            owner.editor = owner.preferences.edit();
            owner.editor.putBoolean("isNewUser", false);
            owner.editor.commit();
        }
        NewUserInitializer.logger.debug("MyApp init isNewUser:  " + isNewUser, new Object[0]);
        String pattern = "yyyy-MM-dd";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        // Formatted with the default locale and time zone as yyyy-MM-dd.
        String dateStr = simpleDateFormat.format(new Date());
        // "active" is sent once per preferences file, while "setup" is sent on every run.
        if (isNewUser) {
            StatService.getInstance().trackEvent("active", SdkContext.getInstance().getDeviceInfo().getDeviceId(), SdkContext.getInstance().getDeviceInfo().getAppKey(), SdkContext.getInstance().getDeviceInfo().getSdkVersion(), dateStr);
        }
        StatService.getInstance().trackEvent("setup", SdkContext.getInstance().getDeviceInfo().getDeviceId(), SdkContext.getInstance().getDeviceInfo().getAppKey(), SdkContext.getInstance().getDeviceInfo().getSdkVersion(), dateStr);
    }
}
