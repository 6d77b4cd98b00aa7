// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.task.core.stats;

public class LoginStatistics {
    public LoginStatistics() {
    }
    public static com.app.task.core.stats.LoginStatistics getInstance() {
        return null;
    }
    public void logCancel() {
    }
    public void logLoginClick(Object p0, Object p1, Object p2) {
    }
    public void logTokenSubmitted() {
    }
}
