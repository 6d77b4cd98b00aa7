// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.activation;

public class UpdatedLicense implements com.product.core.model.License {
    public UpdatedLicense() {
    }
    public UpdatedLicense(Object p0, Object p1, Object p2, Object p3) {
    }
    public com.G.Q.Q.activation.LicenseDetails getDetails() {
        return null;
    }
}
