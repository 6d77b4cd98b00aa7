// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.licensing.core.session;

public class ReflectionHelper {
    public ReflectionHelper() {
    }
    public static Object[] noArgs(Object... args) {
        return args;
    }
    public static Object[] packArgs(Object... args) {
        return args;
    }
    public static java.lang.reflect.Method resolveMethod(long id, long key) {
        return null;
    }
}
