// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.client.core;

public class AsyncUtil {
    public AsyncUtil() {
    }
    public static <T> T scheduleRunnable(long p0, Runnable p1) {
        return null;
    }
    public static void scheduleRunnable(long p0, Runnable p1, long p2) {
    }
}
