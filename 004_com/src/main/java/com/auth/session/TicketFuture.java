// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.session;

public class TicketFuture {
    public TicketFuture() {
    }
    public com.auth.client.core.LicenseClient get() {
        return null;
    }
    public String getResult() {
        return null;
    }
    public boolean isDone() {
        return false;
    }
}
