// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.vendor.ide.plugin;

public class Messages2 {
    public Messages2() {
    }
    public static String message(Object p0) {
        return null;
    }
    public static String message(Object p0, Object p1) {
        return null;
    }
}
