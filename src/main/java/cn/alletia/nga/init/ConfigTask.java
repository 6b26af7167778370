package cn.alletia.nga.init;

import cn.ninegame.library.config.ConfigManager;
import cn.ninegame.library.task.base.BaseTask;
import cn.alletia.nga.remote.ConfigFetcher;
import cn.alletia.nga.request.SdkContext;

import org.json.JSONException;
import org.json.JSONObject;

final class ConfigTask extends BaseTask {
    private InitListener callback;

    ConfigTask(ConfigInitializer initializer, int id, InitListener callback) {
        super(id);
        this.callback = callback;
    }

    @Override
    public final void run() {
        ConfigInitializer.logger.debug("init config", new Object[0]);
        JSONObject initConfig = null;
        try {
            // Set before the fetch, so "0" is stored if the fetch fails or if parsing stops before
            // "templateVer".
            SdkContext.getInstance().getAdCore().put("templateVer", "0");
            initConfig = ConfigFetcher.fetchConfig(SdkContext.getInstance().getAppId(), SdkContext.getInstance().getAppConfig(), SdkContext.getInstance().getDeviceInfo());
        } catch (Exception e) {
            ConfigInitializer.logger.error(e);
            callback.onFail(e.getMessage());
        }
        ConfigInitializer.logger.debug("  initConfig: " + initConfig, new Object[0]);
        if (initConfig != null) {
            long serverTime = initConfig.optLong("st");
            // Server clock minus local clock. For example, st 1000500 and local 1000000 give 500.
            // A missing "st" reads as 0, which gives minus the local time.
            long timeDiff = serverTime - System.currentTimeMillis();
            try {
                // getString throws on a missing key. That skips the remaining puts and onSuccess,
                // but keys already put stay.
                SdkContext.getInstance().getAdCore().put("rk", initConfig.getString("rsaPublicKey"));

                SdkContext.getInstance().getAdCore().put("t_url", initConfig.getString("templateUrl"));
                SdkContext.getInstance().getAdCore().put("templateVer", initConfig.getString("templateVer"));
                SdkContext.getInstance().getAdCore().put("apolloLibUrl", initConfig.getString("apolloLibUrl"));

                SdkContext.getInstance().getAdCore().put("st", serverTime);
                SdkContext.getInstance().getAdCore().put("td", timeDiff);

                ConfigManager.getInstance().updateConfig(initConfig.optJSONObject("systemConfig"));
                callback.onSuccess();
            } catch (JSONException e) {
                ConfigInitializer.logger.error(e);
                callback.onFail(e.getMessage());
            }
            // Runs whether or not the JSON block succeeded.
            SdkContext.getInstance().getDeviceInfo().setTimeDiff(timeDiff);
        } else {
            callback.onFail("initConfig null");
        }
    }
}
