// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.login;

public class FlowGuard {
    public FlowGuard() {
    }
    public static String get() {
        return null;
    }
}
