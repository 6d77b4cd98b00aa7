// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.session;

public class ErrorNotificationTask {
    public ErrorNotificationTask() {
    }
    public ErrorNotificationTask(Object p0, Object p1, Object p2, Object p3) {
    }
}
