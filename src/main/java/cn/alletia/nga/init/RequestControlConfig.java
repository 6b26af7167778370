/*
 * Holds request control rules under the "requestCtrlConfig" key: an on/off switch, a set of
 * blocked position ids and a time gap that defaults to 5000. Each static method looks up the
 * instance on every call and reads the parsed state.
 */
package cn.alletia.nga.init;

import java.util.HashSet;
import java.util.Set;

import cn.ninegame.library.config.ConfigManager;
import cn.ninegame.library.config.ConfigParser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 请求过程管控配置
 */
public class RequestControlConfig implements ConfigParser {

    /**
     * 当且仅当开关打开时，策略才生效
     */
    private boolean enabled = false;

    /**
     * 被禁用请求的posId
     */
    private Set<String> disabledPosIds = new HashSet<>();

    /**
     * 请求时间间隔
     */
    private long requestTimeGap = 5 * 1000L;

    @Override
    public final Object parse(Object object) {
        if (object instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) object;
            // Unlike the other keys, a missing "enable" sets the switch back to false instead of
            // keeping the earlier value.
            enabled = jsonObject.optBoolean("enable");
            // A listed array replaces the ids of earlier parses; a missing one keeps them.
            JSONArray jsonArray = jsonObject.optJSONArray("disabledPosIds");
            if (jsonArray != null) {
                disabledPosIds.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    disabledPosIds.add(jsonArray.optString(i));
                }
            }
            requestTimeGap = jsonObject.optLong("requestTimeGap", requestTimeGap);
        }
        return this;
    }

    public static boolean isPosIdDisabled(String posId) {
        RequestControlConfig c = ConfigManager.getInstance().getConfig("requestCtrlConfig", RequestControlConfig.class);
        // A listed id counts only while the switch is on; for example, with "a" in the set and
        // enable false, the result is false.
        return c.enabled && c.disabledPosIds.contains(posId);
    }

    public static long getRequestTimeGap() {
        return ConfigManager.getInstance().getConfig("requestCtrlConfig", RequestControlConfig.class).requestTimeGap;
    }

}
