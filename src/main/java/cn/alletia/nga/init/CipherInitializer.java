package cn.alletia.nga.init;

import android.app.Application;

import cn.ninegame.library.util.log.Logger;
import cn.alletia.nga.request.SdkContext;

/**
 * 秘钥初始化
 */
public class CipherInitializer extends RequestControlConfig {
    private static final Logger logger = Logger.getLogger(CipherInitializer.class.getName());

    private CipherInitializer() {}

    /**
     * The holder class loads on the first call, so the single instance is created lazily.
     */
    public static CipherInitializer getInstance() {
        return RsaInitializerHolder.INSTANCE;
    }

    private static class RsaInitializerHolder {
        private static volatile CipherInitializer INSTANCE = new CipherInitializer();
    }

    /**
     * Only CipherException becomes onFail. Any other exception reaches the caller, and neither
     * callback runs.
     */
    protected final void init(Application application, InitListener callback) {
        try {
            logger.debug("init ciphter", new Object[0]);
            cn.alletia.nga.security.CipherKeyHolder.init(SdkContext.getInstance().getAdCore());
            callback.onSuccess();
        } catch (cn.alletia.nga.remote.crypto.rsa.error.CipherException e) {
            logger.error(e);
            callback.onFail(e.getMessage());
        }
    }
}
