/*
 * Thrown by PluginType.getPlugin when a platform name has no factory.
 */
package cn.alletia.nga.plugin;

public class PluginException extends Exception {
    public PluginException(String msg) {
        super(msg);
    }
}
