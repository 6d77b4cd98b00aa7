// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.license.client.auth.session;

public class ReflectionHelper {
    public ReflectionHelper() {
    }
    public static Object[] emptyArgs(Object... args) {
        return args;
    }
    public static java.lang.reflect.Method resolveMethod(long id, long key) {
        return null;
    }
}
