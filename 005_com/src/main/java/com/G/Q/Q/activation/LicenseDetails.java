// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.activation;

public class LicenseDetails {
    public LicenseDetails() {
    }
    public Object accept(Object p0) {
        return null;
    }
}
