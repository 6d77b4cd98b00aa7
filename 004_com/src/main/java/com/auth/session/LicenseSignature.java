// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.session;

public class LicenseSignature {
    public LicenseSignature() {
    }
    public LicenseSignature(Object p0, byte[] p1) {
    }
}
