/*
 * Holds feedback request settings (a timeout of 10000 and two flags, both true by default) read
 * from the config manager's JSON under the "feedbackConfig" key. parse merges a JSON object into
 * the fields, and each static getter looks up the registered instance again on every call, so it
 * sees later updates.
 */
package cn.alletia.nga.init;

import cn.ninegame.library.config.ConfigManager;
import cn.ninegame.library.config.ConfigParser;

import org.json.JSONObject;

/**
 * 反馈管控配置
 */
public class FeedbackConfig implements ConfigParser {

    /**
     * 请求超时时间，默认10000
     */
    private int timeout = 1000 * 10;

    /**
     * 是否需要UA
     */
    private boolean needUa = true;

    /**
     * 是否需要重试
     */
    private boolean needRetry = true;

    @Override
    public final Object parse(Object object) {
        // Any other input type leaves all fields as they were; in either case the same instance is
        // returned.
        if (object instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) object;
            timeout = jsonObject.optInt("timeout", timeout);
            needUa = jsonObject.optBoolean("needUa", needUa);
            needRetry = jsonObject.optBoolean("needRetry", needRetry);
        }
        return this;
    }

    public static int getTimeout() {
        return ConfigManager.getInstance().getConfig("feedbackConfig", FeedbackConfig.class).timeout;
    }

    public static boolean isNeedUa() {
        return ConfigManager.getInstance().getConfig("feedbackConfig", FeedbackConfig.class).needUa;
    }

    public static boolean isNeedRetry() {
        return ConfigManager.getInstance().getConfig("feedbackConfig", FeedbackConfig.class).needRetry;
    }
}
