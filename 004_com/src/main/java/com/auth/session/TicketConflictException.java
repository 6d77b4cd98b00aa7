// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.session;

public class TicketConflictException extends RuntimeException {
    public TicketConflictException() {
    }
    public TicketConflictException(Object p0, Object p1, Object p2, Object p3, Object p4) {
        super(String.valueOf(p0));
    }
    public <T> T getClientId() {
        return null;
    }
    public String getProductCode() {
        return null;
    }
    public <T> T getSessionId() {
        return null;
    }
    public <T> T getTicketId() {
        return null;
    }
}
