/*
 * Keeps the SDK manager's status in step with initialization. Success marks it RUNNING and failure
 * resets it to UNINIT. The status is set first, and the outcome then goes to the wrapped callback
 * if one was given.
 */
package cn.alletia.nga.ad;

import cn.alletia.nga.NGASDK;

final class InitCallbackWrapper implements NGASDK.InitCallback {
    private SdkManager manager;
    private NGASDK.InitCallback callback;

    InitCallbackWrapper(SdkManager manager, NGASDK.InitCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final void success() {
        manager.status = SdkManager.SdkStatus.RUNNING;

        if (callback != null) {
            callback.success();
        }
    }

    @Override
    public final void fail(Throwable e) {
        manager.status = SdkManager.SdkStatus.UNINIT;

        if (callback != null) {
            callback.fail(e);
        }
    }
}
