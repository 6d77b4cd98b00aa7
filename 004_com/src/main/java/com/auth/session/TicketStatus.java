// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.session;

public interface TicketStatus {
    TicketStatus DISCONNECTED = null;
    TicketStatus OK = null;
    TicketStatus REFUSED = null;
    TicketStatus VERIFICATION_FAILED = null;
}
