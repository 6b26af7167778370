/*
 * Listener that InitChain gives to each step: success starts the next registered step, and failure
 * ends the chain at once. It keeps the chain, the caller's callback, the current index and the
 * application so it can start the next step with the same arguments.
 */
package cn.alletia.nga.startup;

import android.app.Application;

import cn.alletia.nga.NGASDK;
import cn.alletia.nga.stat.StatReporter;

/**
 * 初始化链回调，负责递归和最终的结果回调
 */
final class ChainCallback implements InitListener {
    private InitChain chain;
    private NGASDK.InitCallback callback;
    private int index;
    private Application application;

    ChainCallback(InitChain chain, NGASDK.InitCallback callback, int index, Application application) {
        this.chain = chain;
        this.callback = callback;
        this.index = index;
        this.application = application;
    }

    @Override
    public final void onFail(String msg) {
        InitChain.logger.warn("init fail" + msg);
        callback.fail(new RuntimeException(msg));
        StatReporter.getInstance().trackStat("init_fail", msg);
    }

    @Override
    public final void onSuccess() {
        // With three steps, indexes 0 and 1 start the next step, and index 2 reports the final
        // success.
        if (this.index < InitChain.plugins.size() - 1) {
            this.chain.initIndex(this.application, this.index + 1, this.callback);
        } else {
            InitChain.logger.debug("init success" + this.index, new Object[0]);
            this.callback.success();
            StatReporter.getInstance().trackStat("init_success");
        }
    }
}
