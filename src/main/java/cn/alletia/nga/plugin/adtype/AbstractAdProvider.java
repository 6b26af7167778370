package cn.alletia.nga.plugin.adtype;

/**
 * Base of the banner providers.
 */
public abstract class AbstractAdProvider {
}
