/*
 * Provides AES-CBC encryption and decryption with PKCS5 padding, where one 16-character string
 * supplies both the key bytes and the IV. It also generates the random alphanumeric strings that
 * serve as per-thread keys. encrypt returns raw ciphertext bytes, but decrypt expects Base64 text,
 * so callers encode encrypt's output themselves. Both methods log and return null when the key is
 * null or not exactly 16 characters, and rethrow any cipher failure unchecked.
 */
package cn.alletia.nga.net.codec;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

import cn.ninegame.library.util.log.Logger;

public class AesUtil {
    private static final Logger LOG = Logger.getLogger(AesUtil.class.getName());

    /**
     * Pool of 62 letters and digits that randomString draws from uniformly.
     */
    private static String charset = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * The result always has 16 characters, each drawn with SecureRandom from the pool, which
     * matches the 16-character key length encrypt and decrypt require.
     */
    public static String randomString(int length) {
        int maxNum = charset.length();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 16; i++) {
            int number = RANDOM.nextInt(maxNum);
            sb.append(charset.charAt(number));
        }
        return sb.toString();
    }

    /**
     * 加密
     */
    public static byte[] encrypt(String content, String key) {
        byte[] encryptedBytes = null;
        if (key == null) {
            LOG.warn("Key为空null");
        } else {
            // 判断Key是否为16位
            if (key.length() != 16) {
                LOG.warn("Key长度不是16位");
            } else {
                try {
                    // ISO-8859-1 maps each character to one byte, so a 16-character key yields
                    // exactly 16 bytes, an AES-128 key.
                    byte[] keyBytes = key.getBytes(StandardCharsets.ISO_8859_1);
                    SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");

                    // "算法/模式/补码方式"
                    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    // The IV is the key bytes themselves, so the other side must derive its IV the
                    // same way for the two sides to match.
                    IvParameterSpec ivParam = new IvParameterSpec(key.getBytes(StandardCharsets.ISO_8859_1));
                    cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivParam);
                    // Content is UTF-8 encoded, and the output is padded up to the next multiple
                    // of 16 bytes; for example, 20 bytes become 32 and 16 bytes become 32.
                    encryptedBytes = cipher.doFinal(content.getBytes("UTF-8"));
                } catch (Throwable e) {
                    // Rethrows the original exception unchecked, so callers see the cipher error
                    // itself rather than a null result.
                    throw sneakyThrow(e);
                }
            }
        }
        return encryptedBytes;
    }

    /**
     * 解密
     */
    public static byte[] decrypt(String rawContent, String key) {
        byte[] originalBytes = null;

        if (key == null) {
            LOG.warn("Key为空null");
        } else {
            // 判断Key是否为16位
            if (key.length() != 16) {
                LOG.warn("Key长度不是16位");
            } else {
                try {
                    byte[] keyBytes = key.getBytes(StandardCharsets.ISO_8859_1);
                    SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");

                    // "算法/模式/补码方式"
                    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    IvParameterSpec ivParam = new IvParameterSpec(key.getBytes(StandardCharsets.ISO_8859_1));
                    cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParam);

                    // rawContent must be Base64 text and is turned into bytes with the platform
                    // default charset before decoding; a wrong key or corrupted input surfaces as
                    // a cipher exception rethrown below.
                    originalBytes = cipher.doFinal(Base64.decodeBase64(rawContent.getBytes()));
                } catch (Exception e) {
                    throw sneakyThrow(e);
                }
            }
        }

        return originalBytes;
    }

    // 不声明地抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The generic cast lets a checked Throwable escape without a throws clause; the method
        // never returns normally, and its return type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
