// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.core.base;

public class Fields {
    public Fields() {
    }
    public static <T> T of(Object p0, long p1, Object p2) {
        return null;
    }
}
