// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.licensing.core;

public class MessageBundle {
    public MessageBundle() {
    }
    public static String getMessage(Object p0) {
        return null;
    }
    public static String getMessage(Object p0, Object p1) {
        return null;
    }
}
