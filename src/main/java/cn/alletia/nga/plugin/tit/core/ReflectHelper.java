package cn.alletia.nga.plugin.tit.core;

import java.lang.reflect.Method;

/**
 * Calls a method that a platform version may lack; any failure is logged and gives null.
 */
final class ReflectHelper {
    private ReflectHelper() {
    }

    /**
     * Catching Throwable turns a missing method and an error inside it alike into null; a void
     * method also gives null.
     */
    static Object invoke(Class<?> cls, Object target, String name, Class<?>[] types, Object[] args) {
        try {
            Method method = cls.getMethod(name, types);
            return method.invoke(target, args);
        } catch (Throwable e) {
            WebViewHost.LOG.debug("reflect " + name + " failed: " + e);
            return null;
        }
    }
}
