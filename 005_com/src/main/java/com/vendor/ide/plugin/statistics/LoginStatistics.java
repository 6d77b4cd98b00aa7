// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.vendor.ide.plugin.statistics;

public class LoginStatistics {
    public LoginStatistics() {
    }
    public static com.vendor.ide.plugin.statistics.LoginStatistics getInstance() {
        return null;
    }
    public void logCancel() {
    }
    public void logEvent(Object p0, Object p1, Object p2) {
    }
    public void logSubmit() {
    }
}
