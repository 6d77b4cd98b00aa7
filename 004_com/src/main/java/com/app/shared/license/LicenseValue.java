// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.shared.license;

public class LicenseValue {
    public LicenseValue() {
    }
    public boolean isValid() {
        return false;
    }
}
