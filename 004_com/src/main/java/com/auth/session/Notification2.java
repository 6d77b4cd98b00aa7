// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.session;

public interface Notification2 {
    default java.util.Collection<?> getActions() {
        return null;
    }
    default String getContent() {
        return null;
    }
    default com.auth.session.NotificationLevel getLevel() {
        return null;
    }
    default String getTitle() {
        return null;
    }
}
