// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.vendor.license.model;

public class LicenseValue {
    public LicenseValue() {
    }
    public boolean isOpenSource() {
        return false;
    }
    public boolean isStudent() {
        return false;
    }
    public boolean isValid() {
        return false;
    }
}
