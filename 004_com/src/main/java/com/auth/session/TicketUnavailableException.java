// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.session;

public class TicketUnavailableException extends RuntimeException {
    public TicketUnavailableException() {
    }
    public TicketUnavailableException(Object p0) {
        super(String.valueOf(p0));
    }
    public TicketUnavailableException(Object p0, Object p1) {
        super(String.valueOf(p0));
    }
}
