// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.task.core.stats;

public class UsageSource {
    public static final UsageSource LoginDialog = new UsageSource();
    public UsageSource() {
    }
}
