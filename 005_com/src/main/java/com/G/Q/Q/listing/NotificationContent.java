// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.listing;

public class NotificationContent implements com.G.Q.Q.activation.NotificationModel {
    public NotificationContent() {
    }
    public NotificationContent(Object p0, Object p1, Object p2, Object p3, Object p4) {
    }
}
