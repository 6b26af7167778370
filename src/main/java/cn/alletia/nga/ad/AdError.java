package cn.alletia.nga.ad;

/**
 * A refusal from the ad server, carrying the server's code and message; the message reads
 * "code_msg".
 */
public class AdError extends Exception {
    /**
     * For example code "101" and msg "bad" give "101_bad"; a null part reads "null".
     */
    public AdError(String code, String msg) {
        super(code + "_" + msg);
    }
}
