package cn.alletia.nga.core;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

/**
 * The values that init gets from the server (templateVer, rk, t_url, apolloLibUrl, st, td). Every
 * getter reads the same store and gives the value as text, or null when it is missing.
 */
public class AdCore {
    private final Map<String, Object> values = new ConcurrentHashMap<>();

    public void put(String key, Object value) {
        // Null keys and values are dropped silently, as the concurrent map rejects them; a null
        // from a getter therefore always means missing.
        if (key != null && value != null) {
            values.put(key, value);
        }
    }

    public String getProperty(String key) {
        Object value = key == null ? null : values.get(key);
        // Non-text values go through String.valueOf, e.g. Integer 3 becomes "3".
        return value == null ? null : String.valueOf(value);
    }

    public String getString(String key) {
        return getProperty(key);
    }

    public String getConfig(String key) {
        return getProperty(key);
    }
}
