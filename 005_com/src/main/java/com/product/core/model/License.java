// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.product.core.model;

public interface License extends com.G.Q.Q.activation.AssetRecord, com.product.api.model.LicenseRecord {
    default String getKey() {
        return null;
    }
}
