// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.session;

public class LicenseChecker {
    public LicenseChecker() {
    }
    public LicenseChecker(Object p0) {
    }
    public Object validate(Object p0) {
        return null;
    }
}
