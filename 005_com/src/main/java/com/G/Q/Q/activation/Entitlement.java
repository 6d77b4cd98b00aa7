// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.activation;

public interface Entitlement {
    default com.G.Q.Q.activation.LicenseDetails getDetails() {
        return null;
    }
    default <T> T getFilter() {
        return null;
    }
    default <T> T getProperties() {
        return null;
    }
}
