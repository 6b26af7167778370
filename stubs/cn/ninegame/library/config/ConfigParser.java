// Replacement of the cn.ninegame library's config parser interface, written for this project (outside code).
package cn.ninegame.library.config;

/** Turns the raw value stored under a config key (a JSONObject, or null when absent) into a config. */
public interface ConfigParser {

    Object parse(Object raw);
}
