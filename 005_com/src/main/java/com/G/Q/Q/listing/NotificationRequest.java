// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.listing;

public class NotificationRequest implements com.G.Q.Q.listing.EdtTask {
    public void run(com.intellij.openapi.application.Application application) {}
    public NotificationRequest() {
    }
    public NotificationRequest(Object p0, Object p1, Object p2, Object p3) {
    }
}
