// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.client.core;

public interface Worker {
    default <T> T getConfig() {
        return null;
    }
    default String getKey() {
        return null;
    }
    default com.auth.session.LicenseSource getProductCode() {
        return null;
    }
}
