// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.common.license;

public class LicenseValue implements com.auth.session.BundledPlugin {
    public LicenseValue() {
    }
    public java.util.Date getExpiryDate() {
        return null;
    }
    public boolean isValid() {
        return false;
    }
}
