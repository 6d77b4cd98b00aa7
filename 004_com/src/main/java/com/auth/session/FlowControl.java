// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.session;

public class FlowControl {
    public FlowControl() {
    }
    public static String[] token() {
        return null;
    }
}
