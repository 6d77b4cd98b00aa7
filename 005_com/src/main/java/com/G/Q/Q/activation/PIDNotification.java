// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.activation;

public class PIDNotification implements com.G.Q.Q.listing.EdtTask {
    public void run(com.intellij.openapi.application.Application application) {}
    public PIDNotification() {
    }
    public PIDNotification(Object p0, Object p1, Object p2) {
    }
}
