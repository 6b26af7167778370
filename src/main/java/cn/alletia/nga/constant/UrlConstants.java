package cn.alletia.nga.constant;

/**
 * The ad server's address comes from the setting nga.base.url (a system property), plain http with
 * a trailing "/"; by default it is the ad server on this machine.
 */
public final class UrlConstants {
    /**
     * Read once, at class initialization; setting the property later has no effect.
     */
    public static final String BASE_URL = System.getProperty("nga.base.url", "http://localhost:18642/");

    private UrlConstants() {
    }
}
