package cn.alletia.nga.ad;

/**
 * How the device reaches the network; its name is sent as "network".
 */
public enum NetworkAccessType {
    /**
     * UNKNOWN is sent when the access type is none of the others.
     */
    WIFI, NET_4G, NET_3G, NET_2G, UNKNOWN
}
