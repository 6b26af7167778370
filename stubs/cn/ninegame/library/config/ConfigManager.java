// Replacement of the cn.ninegame library's config store, written for this project (outside code).
package cn.ninegame.library.config;

import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * The one config store: the server's system config, read through parsers. Each key and class has one
 * parser instance, which parses the stored value again after each update, so a parser may keep what
 * earlier values gave it. getConfig never returns null: a missing key is parsed as null (defaults).
 */
public final class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();

    private JSONObject store = new JSONObject();
    private int version;
    private final Map<String, Entry> entries = new HashMap<>();

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    /** Replaces the stored config; null stores an empty one. */
    public synchronized void updateConfig(JSONObject systemConfig) {
        store = systemConfig != null ? systemConfig : new JSONObject();
        version++;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends ConfigParser> T getConfig(String key, Class<T> cls) {
        String id = key + '\n' + cls.getName();
        Entry entry = entries.get(id);
        if (entry == null) {
            try {
                Constructor<T> ctor = cls.getDeclaredConstructor();
                ctor.setAccessible(true);
                entry = new Entry(ctor.newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("cannot create config parser " + cls.getName(), e);
            }
            entries.put(id, entry);
        }
        if (entry.result == null || entry.version != version) {
            Object result = entry.parser.parse(store.opt(key));
            entry.result = result != null ? result : entry.parser;
            entry.version = version;
        }
        return (T) entry.result;
    }

    private static final class Entry {

        final ConfigParser parser;
        Object result;
        int version;

        Entry(ConfigParser parser) {
            this.parser = parser;
        }
    }
}
