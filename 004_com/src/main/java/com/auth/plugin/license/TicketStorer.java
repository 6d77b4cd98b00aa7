// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.plugin.license;

public interface TicketStorer {
    default <T> T store(Object p0) {
        return null;
    }
}
