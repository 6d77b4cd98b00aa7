// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.activation;

public interface NotificationLevel {
    NotificationLevel ERR = null;
    NotificationLevel INFO = null;
    NotificationLevel WARN = null;
    default <T> T toNotificationType() {
        return null;
    }
}
