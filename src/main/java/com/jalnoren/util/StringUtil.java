package com.jalnoren.util;

/**
 * Config values are stored encoded. Their encoding is not reproduced in this project: decode hands
 * the value on unchanged, and the shipped config holds opaque placeholders.
 */
public class StringUtil {

    public static String decode(String value) {
        // Returns value unchanged, null included.
        return value;
    }
}
