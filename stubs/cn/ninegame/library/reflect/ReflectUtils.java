// Replacement of the cn.ninegame library's reflection helper, written for this project (outside code).
package cn.ninegame.library.reflect;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/** Calls a method by name where it may not exist on this platform. */
public final class ReflectUtils {

    private ReflectUtils() {
    }

    /**
     * Calls the method named {@code method} that takes {@code args}: a static one when
     * {@code targetOrClass} is a Class, else one of the object's (its class and superclasses, any
     * access). Returns its result, or null when there is no such method or the call fails.
     */
    public static Object invoke(Object targetOrClass, String method, Object... args) {
        try {
            boolean isStatic = targetOrClass instanceof Class;
            Class<?> cls = isStatic ? (Class<?>) targetOrClass : targetOrClass.getClass();
            Object[] values = args != null ? args : new Object[0];
            for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    if (m.getName().equals(method) && Modifier.isStatic(m.getModifiers()) == isStatic
                            && accepts(m.getParameterTypes(), values)) {
                        m.setAccessible(true);
                        return m.invoke(isStatic ? null : targetOrClass, values);
                    }
                }
            }
        } catch (Throwable ignored) {
            // the method is missing or failed: nothing to report
        }
        return null;
    }

    private static boolean accepts(Class<?>[] types, Object[] values) {
        if (types.length != values.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            // the callers pass Boolean for a boolean parameter
            Class<?> type = types[i] == boolean.class ? Boolean.class : types[i];
            if (values[i] == null ? types[i].isPrimitive() : !type.isInstance(values[i])) {
                return false;
            }
        }
        return true;
    }
}
