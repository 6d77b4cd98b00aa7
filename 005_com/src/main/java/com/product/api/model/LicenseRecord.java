// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.product.api.model;

public interface LicenseRecord {
    default <T> T getPayload() {
        return null;
    }
}
