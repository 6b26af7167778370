/*
 * Runs the registered init steps one after another. register appends a wrapper for each step, init
 * orders the wrappers by type and starts index 0, and each step's ChainCallback starts the one
 * after it. The step list is static and shared by every caller.
 */
package cn.alletia.nga.startup;

import android.app.Application;

import cn.ninegame.library.util.log.Logger;
import cn.alletia.nga.NGASDK;
import cn.alletia.nga.plugin.AdPluginWrapper;

import java.util.LinkedList;

/**
 * 初始化链
 */
public class InitChain {
    static final Logger logger = Logger.getLogger(InitChain.class.getName());

    static LinkedList<AdPluginWrapper> plugins = new LinkedList<>();

    private InitChain() {}

    public static InitChain getInstance() {
        return InitChainHolder.INSTANCE;
    }

    /**
     * @param type   广告类型
     * @param config 广告插件管控配置，用于广告插件级别的管控和初始化
     */
    public static void register(int type, InitStep config) {
        AdPluginWrapper plugin = new AdPluginWrapper(type, config);
        plugins.add(plugin);
        logger.debug("register index: " + plugin.getAdType(), new Object[0]);
    }

    public final void init(Application application, NGASDK.InitCallback callback) {
        // 广告插件排序

        for (AdPluginWrapper p : (LinkedList<AdPluginWrapper>) plugins.clone()
        ) {
            // Puts each wrapper at the index equal to its type; for example, types 2, 0, 1
            // registered in that order become 0, 1, 2. A type at or past the list size makes set
            // throw IndexOutOfBoundsException.
            plugins.set(p.getAdType(), p);
        }

        // 初始化递归调用
        initIndex(application, 0, callback);
    }

    final void initIndex(Application application, int idx, NGASDK.InitCallback callback) {
        logger.debug("[InitFlow][step][index]: %s", idx);
        // 当前插件初始化完成后由回调继续下一个
        plugins.get(idx).getInitStep().start(application, new ChainCallback(this, callback, idx, application));
    }

    private static class InitChainHolder {
        private static volatile InitChain INSTANCE = new InitChain();
    }
}
