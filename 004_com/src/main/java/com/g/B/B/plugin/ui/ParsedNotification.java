// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.g.B.B.plugin.ui;

public class ParsedNotification implements com.auth.session.Notification2 {
    public ParsedNotification() {
    }
    public ParsedNotification(Object p0, Object p1, Object p2, Object p3, Object p4) {
    }
}
