// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.common.runtime.support.reflect;

public class ReflectionHelper {
    public ReflectionHelper() {
    }
    public static Object[] args(Object... args) {
        return args;
    }
    public static java.lang.reflect.Method lookup(long id, long key) {
        return null;
    }
    public static Object[] noArgs(Object... args) {
        return args;
    }
}
