// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.session;

public class TicketEvent {
    public TicketEvent() {
    }
}
