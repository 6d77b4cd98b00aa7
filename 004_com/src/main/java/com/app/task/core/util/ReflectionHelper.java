// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.task.core.util;

public class ReflectionHelper {
    public ReflectionHelper() {
    }
    public static Object[] emptyArgs(Object... args) {
        return args;
    }
    public static Object[] packArgs(Object... args) {
        return args;
    }
    public static java.lang.reflect.Method resolveMethod(long id, long key) {
        return null;
    }
}
