package cn.alletia.nga.plugin.tit.download;

/**
 * What an ad may download: Android packages only.
 */
public final class DownloadConfig {
    public static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    private DownloadConfig() {
    }

    /** True for the APK type, with or without parameters such as "; charset=...". */
    public static boolean isContentTypeSupported(String contentType) {
        // Case, surrounding spaces and parameters are ignored: "
        // Application/vnd.android.package-archive; charset=binary" passes, null does not.
        return contentType != null && contentType.trim().toLowerCase().startsWith(APK_MIME_TYPE);
    }
}
