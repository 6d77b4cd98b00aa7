// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.plugin.core.stats;

public class EventLogger {
    public EventLogger() {
    }
    public void logDialog(long p0, Object p1) {
    }
    public void logError(long p0, Object p1) {
    }
    public void logEvent(Object p0, long p1) {
    }
    public void logTrialStart(long p0) {
    }
}
