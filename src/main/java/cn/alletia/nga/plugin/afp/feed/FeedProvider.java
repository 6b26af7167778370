package cn.alletia.nga.plugin.afp.feed;

/**
 * The feed provider: it loads no feed ad.
 */
public class FeedProvider {
}
