// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.session;

public class TicketException extends RuntimeException {
    public TicketException() {
    }
    public TicketException(Object p0) {
        super(String.valueOf(p0));
    }
}
