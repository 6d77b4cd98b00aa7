// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.client.core;

public interface LicenseClient {
    default String getSessionId() {
        return null;
    }
}
