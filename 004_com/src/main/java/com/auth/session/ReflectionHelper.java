// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.session;

public class ReflectionHelper {
    public ReflectionHelper() {
    }
    public static Object[] emptyArgs(Object... args) {
        return args;
    }
    public static Object[] packArgs(Object... args) {
        return args;
    }
    public static java.lang.reflect.Field resolveField(long id, long key) {
        return null;
    }
    public static java.lang.reflect.Method resolveMethod(long id, long key) {
        return null;
    }
}
