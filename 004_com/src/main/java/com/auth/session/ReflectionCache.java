// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.session;

public class ReflectionCache {
    public ReflectionCache() {
    }
    public static Object[] args(Object... args) {
        return args;
    }
    public static java.lang.reflect.Method method(long id, long key) {
        return null;
    }
    public static Object[] noArgs(Object... args) {
        return args;
    }
}
