// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.session;

public class LicenseRule {
    public LicenseRule() {
    }
    public <T> T evaluate(Object p0) {
        return null;
    }
}
