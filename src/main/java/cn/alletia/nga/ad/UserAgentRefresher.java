package cn.alletia.nga.ad;

/**
 * The callback of a later user-agent fetch, started by getUserAgent while the value is still
 * empty; it stores the result as UserAgentReceiver does.
 */
final class UserAgentRefresher extends UserAgentReceiver {
    /**
     * It changes no behaviour of UserAgentReceiver.
     */
    UserAgentRefresher(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }
}
