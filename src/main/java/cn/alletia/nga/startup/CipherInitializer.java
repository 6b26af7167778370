/*
 * Init step that sets up the cipher utility from the SDK core object and then lets the chain
 * continue.
 */
package cn.alletia.nga.startup;

import android.app.Application;

import cn.ninegame.library.util.log.Logger;
import cn.alletia.nga.ad.SdkManager;

/**
 * 秘钥初始化
 */
public class CipherInitializer extends InitStep {
    private static final Logger logger = Logger.getLogger(CipherInitializer.class.getName());

    private CipherInitializer() {}

    public static CipherInitializer getInstance() {
        return CipherInitializerHolder.INSTANCE;
    }

    private static class CipherInitializerHolder {
        /**
         * Created lazily when getInstance first touches the holder.
         */
        private static volatile CipherInitializer INSTANCE = new CipherInitializer();
    }

    @Override
    protected final void init(Application application, InitListener callback) {
        try {
            logger.debug("[InitFlow][step][name]: %s", "Cipher");
            // Only an RSA init failure becomes onFail; any other exception leaves this method and
            // reaches the caller of start.
            cn.alletia.nga.util.CipherUtil.init(SdkManager.getInstance().getAdCore());
            callback.onSuccess();
        } catch (cn.alletia.nga.net.codec.RsaEncryptor.RsaInitException e) {
            logger.error(e);
            callback.onFail(e.getMessage());
        }
    }
}
