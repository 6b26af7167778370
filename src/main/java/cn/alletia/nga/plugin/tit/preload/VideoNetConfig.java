/*
 * Parses the remote videoNetConfig entry and decides whether the current network allows playing a
 * video ad. parse builds a fresh instance from a JSON object. isAllowedOnNetwork reads the
 * instance held by ConfigManager and requires both the enable flag and a listed network type.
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
 * 视频广告网络配置
 */
public final class VideoNetConfig implements ConfigParser {

    /**
     * This true default survives only when the value is not a JSON object; a JSON object without
     * enable parses to false.
     */
    private boolean enabled = true;
    private HashSet<String> netTypes = new HashSet<>();

    @Override
    public final Object parse(Object originalValue) {
        VideoNetConfig config = new VideoNetConfig();
        if (originalValue instanceof JSONObject) {
            config.enabled = ((JSONObject) originalValue).optBoolean("enable");
            JSONArray netTypeArray = ((JSONObject) originalValue).optJSONArray("net");
            if (netTypeArray != null) {
                for (int i = 0; i < netTypeArray.length(); ++i) {
                    config.netTypes.add(netTypeArray.optString(i));
                }
            }
        }
        return config;
    }

    /**
     * 网络情况是否允许展示前贴视频广告
     *
     * @return true 可以展示
     */
    static boolean isAllowedOnNetwork() {
        VideoNetConfig config = ConfigManager.getInstance().getConfig(
            "videoNetConfig", VideoNetConfig.class);
        // WIFI is added on every call, so WIFI counts as allowed whatever the config lists, though
        // enable must still be true.
        config.netTypes.add(NetworkUtil.NetworkType.WIFI.getName());
        AppEnv.getInstance();
        NetworkUtil.NetworkType networkInfo = NetworkUtil.getNetworkType(AppEnv.getContext());
        String networkType = networkInfo.getName();
        return config.enabled && config.netTypes.contains(networkType);
    }

}
