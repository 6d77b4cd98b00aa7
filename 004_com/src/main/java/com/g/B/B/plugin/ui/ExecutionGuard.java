// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.g.B.B.plugin.ui;

public class ExecutionGuard {
    public ExecutionGuard() {
    }
    public static com.app.licensing.core.AuthService[] getAuthServices() {
        return null;
    }
    public static com.app.plugin.core.AuthService[] getGuards() {
        return null;
    }
    public static void setAuthServices(Object p0) {
    }
}
