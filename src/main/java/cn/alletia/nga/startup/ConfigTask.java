/*
 * Background task that requests the remote configuration and copies its fields into the SDK core
 * map, the server config store and the device info. The listener gets onFail on a request error, a
 * null reply or a missing string field, and gets onSuccess once every field is stored.
 */
package cn.alletia.nga.startup;

import cn.ninegame.library.config.ConfigManager;
import cn.ninegame.library.task.core.Task;
import cn.alletia.nga.ad.SdkManager;
import cn.alletia.nga.request.ApiRequests;

import org.json.JSONException;
import org.json.JSONObject;

final class ConfigTask extends Task {
    private InitListener callback;

    ConfigTask(ConfigInitializer initializer, int priority, InitListener callback) {
        super(priority);
        this.callback = callback;
    }

    @Override
    public final void run() {
        ConfigInitializer.logger.debug("[InitFlow][step][name]: %s", "Config");
        JSONObject initConfig = null;
        try {
            // "templateVer" is set to "0" before the request, so it stays "0" if anything fails
            // before the reply's value is stored.
            SdkManager.getInstance().getAdCore().put("templateVer", "0");
            initConfig = ApiRequests.fetchConfig(SdkManager.getInstance().getAppId(), SdkManager.getInstance().getAppConfig(), SdkManager.getInstance().getDeviceInfo());
        } catch (Exception e) {
            ConfigInitializer.logger.error(e);
            callback.onFail(e.getMessage());
            return;
        }
        ConfigInitializer.logger.debug("[InitFlow][step][out]: %s", initConfig
        );
        if (initConfig != null) {
            long serverTime = initConfig.optLong("st");
            // timeDiff is server time minus local time; for example, st 1000500 with a local clock
            // of 1000000 gives 500. A missing "st" reads as 0, which gives a negative difference.
            long timeDiff = serverTime - System.currentTimeMillis();
            try {
                SdkManager.getInstance().getAdCore().put("rk", initConfig.getString("rsaPublicKey"));

                SdkManager.getInstance().getAdCore().put("t_url", initConfig.getString("templateUrl"));
                SdkManager.getInstance().getAdCore().put("templateVer", initConfig.getString("templateVer"));
                SdkManager.getInstance().getAdCore().put("apolloLibUrl", initConfig.getString("apolloLibUrl"));

                SdkManager.getInstance().getAdCore().put("st", serverTime);
                SdkManager.getInstance().getAdCore().put("td", timeDiff);

                ConfigManager.getInstance().updateConfig(initConfig.optJSONObject("systemConfig"));
                callback.onSuccess();
            } catch (JSONException e) {
                ConfigInitializer.logger.error(e);
                callback.onFail(e.getMessage());
            }
            // Runs after either outcome of the block above, so the offset is applied even when a
            // string field was missing.
            SdkManager.getInstance().getDeviceInfo().setServerTimeOffset(timeDiff);
        } else {
            callback.onFail("initConfig null");
        }
    }
}
