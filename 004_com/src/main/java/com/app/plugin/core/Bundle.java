// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.plugin.core;

public class Bundle {
    public Bundle() {
    }
    public static String message(Object p0) {
        return null;
    }
    public static String message(Object p0, Object p1) {
        return null;
    }
}
