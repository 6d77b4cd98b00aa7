// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.vendor.ide.plugin.activation;

public interface Entitlement extends com.product.api.model.LicenseRecord, com.product.account.licenses.License {
    default com.G.Q.Q.activation.RecordFilter getFilter() {
        return null;
    }
    default String getProductCode() {
        return null;
    }
    default String getVersion() {
        return null;
    }
}
