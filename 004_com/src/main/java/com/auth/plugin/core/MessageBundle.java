// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.plugin.core;

public class MessageBundle {
    public MessageBundle() {
    }
    public static String message(Object p0) {
        return null;
    }
}
