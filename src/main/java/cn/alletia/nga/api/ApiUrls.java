package cn.alletia.nga.api;

/**
 * Server actions, appended to UrlConstants.BASE_URL by ApiRequests.
 */
public final class ApiUrls {
    public static final String LOAD_AD = "sdk.ad.load";
    public static final String STAT_URL = "sdk.stat.upload";

    private ApiUrls() {
    }
}
