/*
 * Holds one process-wide RSA public key and encrypts small byte arrays with RSA/ECB/PKCS1 padding.
 * getInstance parses a Base64 X.509 key once under double-checked locking, and later calls return
 * the same instance and ignore their argument. The Cipher is created on the first encrypt and
 * reused, and encrypt is synchronized so threads never use it at the same time. Setup and
 * encryption failures are wrapped in the nested exceptions and rethrown unchecked.
 */
package cn.alletia.nga.net.codec;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import cn.ninegame.library.util.log.Logger;

public class RsaEncryptor {
    private static final Logger LOG = Logger.getLogger(RsaEncryptor.class.getName());

    /**
     * volatile so that a thread seeing a non-null instance also sees its fully initialised
     * publicKey.
     */
    private static volatile RsaEncryptor instance = null;

    private PublicKey publicKey = null;
    private Cipher cipher = null;

    private RsaEncryptor() {

    }

    /**
     * Only the first successful call's pubKey is used; if parsing fails, instance stays null and
     * the next call tries again.
     */
    public static RsaEncryptor getInstance(String pubKey) {
        if (instance == null) {
            synchronized (RsaEncryptor.class) {
                if (instance == null) {
                    RsaEncryptor r = new RsaEncryptor();
                    try {
                        byte[] keyBytes = Base64.decode(pubKey, Base64.NO_WRAP);
                        X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(keyBytes);
                        KeyFactory keyFac = KeyFactory.getInstance("RSA");
                        r.publicKey = keyFac.generatePublic(pubKeySpec);
                    } catch (Exception e) {
                        LOG.error(e);
                        throw sneakyThrow(new RsaInitException("fail to init", e));
                    }

                    // Published only after the key is set, so a failed parse never leaves a
                    // half-built instance visible.
                    instance = r;
                }
            }
        }

        return instance;
    }

    /**
     * Lazy and not synchronized itself; it is called only from synchronized encrypt, which keeps
     * creation and use on one thread at a time.
     */
    private Cipher getCipher() {
        if (cipher != null) {
            return cipher;
        }

        try {
            this.cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            this.cipher.init(Cipher.ENCRYPT_MODE, this.publicKey);
        } catch (Exception e) {
            LOG.error(e);
            throw sneakyThrow(new RsaInitException("Fail to init", e));
        }

        return this.cipher;
    }

    /**
     * PKCS1 padding limits plaintext to the key size in bytes minus 11, for example 117 bytes for
     * a 1024-bit key. doFinal resets the cipher, so the cached instance can be reused on the next
     * call.
     */
    public synchronized byte[] encrypt(byte[] plain) {
        try {
            return getCipher().doFinal(plain);
        } catch (Exception e) {
            throw sneakyThrow(new RsaEncryptException("Error when encrypt", e));
        }
    }

    // 不声明地抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * 加密异常
     */
    public static final class RsaEncryptException extends Exception {
        public RsaEncryptException(String msg, Throwable throwable) {
            super(msg, throwable);
        }
    }

    /**
     * RSA异常
     */
    public static final class RsaInitException extends Exception {
        public RsaInitException(String msg, Throwable throwable) {
            super(msg, throwable);
        }
    }
}
