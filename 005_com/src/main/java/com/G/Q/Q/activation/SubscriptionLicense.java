// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.activation;

public class SubscriptionLicense {
    public SubscriptionLicense() {
    }
    public SubscriptionLicense(Object p0, Object p1, Object p2, Object p3, Object p4, Object p5, Object p6) {
    }
    public <T> T getEndDate() {
        return null;
    }
    public <T> T getHolder() {
        return null;
    }
    public String getKey() {
        return null;
    }
    public <T> T getStartDate() {
        return null;
    }
}
