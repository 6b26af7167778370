/*
 * Encrypts request payloads with a hybrid scheme and decrypts responses with the same per-thread
 * key. encryptPayload takes the calling thread's AES key and RSA-encrypts its Base64 form, then
 * AES-encrypts the JSON and joins the two Base64 strings. decryptPayload re-encodes the raw bytes
 * as Base64 and decrypts them with the same thread's key, so a response must be decrypted on the
 * thread that built the request. Failures are wrapped in EncodeException or DecodeException and
 * rethrown unchecked.
 */
package cn.alletia.nga.net.codec;

import android.util.Base64;

import org.json.JSONObject;

import cn.ninegame.library.util.log.Logger;

public class RequestCipher {

    private static final Logger LOG = Logger.getLogger(RequestCipher.class.getName());


    /**
     * 加密的报文格式：<code>AES密钥的密文 + AES密文</code> 加密流程：取得当前线程的AES密钥，用AES密钥对<code>payload</code>进行加密，
     * 再用RSA公钥对该密钥进行加密，将<code>加密后的密钥</code>、<code>加密后的 payload数据</code>组合形成最终的报文
     *
     * @param encryptor RSA加密器
     * @param payload 需要加密的payload数据，本方法会直接调用其<code> toString()</code>获得其<code>json格式的字符串</code>
     * @return 加密的字符串
     * @throws EncodeException 加密出错抛出异常
     */
    public static String encryptPayload(RsaEncryptor encryptor, JSONObject payload){

        try {
            // 获取本次请求用到的AES密钥
            String aesKey = keyHolder.get();

            // 生成 密钥-AES密钥对应密文
            byte[] encryptedKey = encryptor.encrypt(
                    Base64.encodeToString(aesKey.getBytes("utf-8"), Base64.NO_WRAP).getBytes("UTF-8"));

            String encryptedKeyStr = Base64.encodeToString(encryptedKey, Base64.NO_WRAP);

            // 生成 payload数据 - 用AES密钥加密后的内容
            String encryptedPayload = Base64
                    .encodeToString(AesUtil.encrypt(payload.toString(), aesKey), Base64.NO_WRAP);

            // No separator is written, so the receiver splits by length; the RSA part's Base64
            // length is fixed by the key size, for example 172 characters for a 1024-bit key.
            return encryptedKeyStr + encryptedPayload;
        } catch (Exception e) {
            LOG.error(e);
            throw sneakyThrow(new EncodeException("encode err", e));
        }
    }

    /**
     * @param payload 密文
     * @return 返回解密后的数据
     * @throws DecodeException 解密出错抛出异常
     */
    public static byte[] decryptPayload(byte[] payload) {

        try {
            // AesUtil.decrypt expects Base64 text, so the raw bytes are encoded here only to be
            // decoded again inside it.
            String content = new String(
                    org.apache.commons.codec.binary.Base64.encodeBase64(payload));

            // decrypt returns null only for a null or non-16-character key, and
            // RandomKeyThreadLocal always supplies 16 characters.
            return AesUtil.decrypt(content, keyHolder.get());
        } catch (Exception e) {
            throw sneakyThrow(new DecodeException("decode err", e));
        }
    }

    /**
     * Shared by both methods; nothing resets it, so every request from one thread reuses the same
     * AES key.
     */
    private static final ThreadLocal<String> keyHolder = new RandomKeyThreadLocal();

    // 不声明地抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * 加密异常
     */
    public static final class EncodeException extends Exception {
        public EncodeException(String msg, Throwable e) {
            super(msg, e);
        }
    }

    /**
     * 解密异常
     */
    public static final class DecodeException extends Exception {
        public DecodeException(String msg, Throwable e) {
            super(msg, e);
        }
    }
}
