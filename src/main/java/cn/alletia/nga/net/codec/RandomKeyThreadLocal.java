/*
 * Gives each thread its own random 16-character AES key, created on its first get.
 */
package cn.alletia.nga.net.codec;

final class RandomKeyThreadLocal extends ThreadLocal<String> {
    @Override
    protected final String initialValue() {
        return AesUtil.randomString(16);
    }
}
