// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.plugin.core;

public class AsyncUtil {
    public AsyncUtil() {
    }
    public static void await(long p0, Object p1) {
    }
    public static <T> T onPluginSet(Object p0, long p1, Object p2) {
        return null;
    }
}
