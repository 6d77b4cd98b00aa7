// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.core.base;

public class MessageBundle {
    public MessageBundle() {
    }
    public static String get(Object p0) {
        return null;
    }
    public static String get(Object p0, int p1) {
        return null;
    }
}
