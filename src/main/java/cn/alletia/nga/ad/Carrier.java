package cn.alletia.nga.ad;

/**
 * The mobile operator, from the network operator code; its name is sent as "spn".
 */
public enum Carrier {
    /**
     * UNKNOWN stands for any operator that is none of the other three.
     */
    CMCC, UNICOM, TELECOM, UNKNOWN
}
