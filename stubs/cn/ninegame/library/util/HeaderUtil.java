// Replacement of the cn.ninegame library's header helper, written for this project (outside code).
package cn.ninegame.library.util;

/** Makes a string safe as an HTTP header value. */
public final class HeaderUtil {

    private HeaderUtil() {
    }

    /**
     * Keeps tab and printable ASCII; every other character (line breaks, non-ASCII) becomes '?'.
     * null gives "".
     */
    public static String toHeaderValue(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            out.append(c == '\t' || (c >= 0x20 && c < 0x7f) ? c : '?');
        }
        return out.toString().trim();
    }
}
