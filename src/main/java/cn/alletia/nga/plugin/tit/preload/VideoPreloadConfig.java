/*
 * Parses the remote videoPreloadConfig entry and exposes its preload settings. These cover whether
 * preloading is allowed on the current network, how many bytes to preload, how long a preload may
 * take and the minimum size. Each static getter fetches the config from ConfigManager on every
 * call rather than caching values.
 */
package cn.alletia.nga.plugin.tit.preload;

import cn.ninegame.library.config.ConfigManager;
import cn.ninegame.library.config.ConfigParser;
import cn.ninegame.library.env.AppEnv;
import cn.ninegame.library.util.NetworkUtil;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 预加载配置管理
 */
public final class VideoPreloadConfig implements ConfigParser {

    /**
     * Unlike VideoNetConfig, preloading is off by default, and a JSON object without enable also
     * leaves it off.
     */
    private boolean enabled = false;                // 没有配置时默认不开
    private HashSet<String> netTypes = new HashSet<>();
    /**
     * 3 * 1024 * 1024 = 3145728 bytes. parse uses the same default when preloadLength is absent.
     */
    private long preloadLength = 3 * 1024 * 1024;       // 默认最大预加载3MB
    /**
     * 2 * 60 * 1000 = 120000 ms. parse reads it from the key preloadTimeOut, with a capital O.
     */
    private long preloadTimeout = 2 * 60 * 1000;        // 预加载最长时间2分钟
    /**
     * 30 * 1024 = 30720 bytes, read from the key preloadSizeThreshold.
     */
    private long sizeThreshold = 30 * 1024;  // 预加载的最小长度30K

    @Override
    public final Object parse(Object originalValue) {
        VideoPreloadConfig config = new VideoPreloadConfig();
        if (originalValue instanceof JSONObject) {
            config.enabled = ((JSONObject) originalValue).optBoolean("enable");
            JSONArray netTypeArray = ((JSONObject) originalValue).optJSONArray("net");
            if (netTypeArray != null) {
                for (int i = 0; i < netTypeArray.length(); ++i) {
                    config.netTypes.add(netTypeArray.optString(i));
                }
            }
            // Missing numeric keys fall back to the same defaults as the fields, so a partial
            // config still yields complete values.
            config.preloadLength = ((JSONObject) originalValue).optLong("preloadLength", 1024 * 1024 * 3);
            config.preloadTimeout = ((JSONObject) originalValue).optLong("preloadTimeOut", 2 * 60 * 1000);
            config.sizeThreshold = ((JSONObject) originalValue).optLong("preloadSizeThreshold", 30 * 1024);
        }
        return config;
    }

    static boolean isAllowedOnNetwork() {
        VideoPreloadConfig config = ConfigManager.getInstance().getConfig(
            "videoPreloadConfig", VideoPreloadConfig.class);
        // As in VideoNetConfig, WIFI is always accepted, but only when enable is true.
        config.netTypes.add(NetworkUtil.NetworkType.WIFI.getName());
        AppEnv.getInstance();
        NetworkUtil.NetworkType networkInfo = NetworkUtil.getNetworkType(AppEnv.getContext());
        String networkType = networkInfo.getName();
        return config.enabled && config.netTypes.contains(networkType);
    }

    static long getPreloadLength() {
        VideoPreloadConfig config = ConfigManager.getInstance().getConfig(
            "videoPreloadConfig", VideoPreloadConfig.class);
        return config.preloadLength;
    }

    static long getPreloadTimeout() {
        VideoPreloadConfig config = ConfigManager.getInstance().getConfig(
            "videoPreloadConfig", VideoPreloadConfig.class);
        return config.preloadTimeout;
    }

    public  static long getSizeThreshold() {
        VideoPreloadConfig config = ConfigManager.getInstance().getConfig(
            "videoPreloadConfig", VideoPreloadConfig.class);
        return config.sizeThreshold;
    }
}
