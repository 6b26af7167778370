package cn.alletia.nga.util;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Digests used as ids and file names.
 */
public final class CryptoUtil {
    private CryptoUtil() {
    }

    /**
     * @return the MD5 digest of the UTF-8 text, as 32 lowercase hex digits
     */
    public static String hash(String text) {
        // commons-codec encodes the text as UTF-8 before digesting it.
        return DigestUtils.md5Hex(text);
    }
}
