// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.plugin.core.license;

public class LicenseData {
    public LicenseData() {
    }
    public LicenseData(Object p0, Object p1, Object p2) {
    }
}
