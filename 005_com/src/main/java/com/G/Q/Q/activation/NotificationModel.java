// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.activation;

public interface NotificationModel {
    default java.util.Collection<?> getActions() {
        return null;
    }
    default <T> T getContent() {
        return null;
    }
    default com.G.Q.Q.activation.NotificationLevel getLevel() {
        return null;
    }
    default String getTitle() {
        return null;
    }
}
