// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.listing;

public class PendingNotification implements com.G.Q.Q.listing.EdtTask {
    public void run(com.intellij.openapi.application.Application application) {}
    public PendingNotification() {
    }
    public PendingNotification(Object p0, Object p1) {
    }
}
