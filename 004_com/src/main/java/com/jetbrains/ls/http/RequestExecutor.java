// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.jetbrains.ls.http;

public class RequestExecutor {
    public RequestExecutor() {
    }
    public static <T> T verify(Object p0, long p1, Object p2) {
        return null;
    }
}
