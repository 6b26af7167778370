/*
 * Holds the load timeout and retry limit that AdLoader reads through ConfigManager under the key
 * dspConfig. parse overrides the defaults with maxRetryCount and maxLoadTime when given a JSON
 * object and keeps the current values for absent keys or other input.
 */
package cn.alletia.nga.ad.loader;

import cn.ninegame.library.config.ConfigManager;
import cn.ninegame.library.config.ConfigParser;

import org.json.JSONObject;

public class DspConfig implements ConfigParser {

    /**
     * Compared against AdLoader's request count, so 2 allows one retry request.
     */
    private int maxRetryCount = 2;
    /**
     * Milliseconds before AdLoader's timeout message fires.
     */
    private long maxLoadTime = 5000L;

    @Override
    public final Object parse(Object obj) {

        if (obj instanceof JSONObject) {
            JSONObject json = (JSONObject) obj;

            maxRetryCount = json.optInt("maxRetryCount", maxRetryCount);
            maxLoadTime = json.optLong("maxLoadTime", maxLoadTime);
        }

        return this;
    }

    public static int getMaxRetryCount() {
        return ConfigManager.getInstance().getConfig("dspConfig", DspConfig.class).maxRetryCount;
    }

    public static long getMaxLoadTime() {
        return ConfigManager.getInstance().getConfig("dspConfig", DspConfig.class).maxLoadTime;
    }
}
