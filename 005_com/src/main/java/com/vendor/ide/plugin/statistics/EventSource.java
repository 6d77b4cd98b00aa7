// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.vendor.ide.plugin.statistics;

public class EventSource {
    public static final EventSource LoginDialog = new EventSource();
    public EventSource() {
    }
}
