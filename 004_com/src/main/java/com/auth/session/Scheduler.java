// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.session;

public class Scheduler {
    public Scheduler() {
    }
    public void schedule(long p0, Object p1) {
    }
    public <T> T scheduleCheck(Object p0, Object p1) {
        return null;
    }
}
