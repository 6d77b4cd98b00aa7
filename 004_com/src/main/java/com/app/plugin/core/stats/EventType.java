// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.plugin.core.stats;

public class EventType {
    public static final EventType StartTrialDialogLink = new EventType();
    public EventType() {
    }
}
