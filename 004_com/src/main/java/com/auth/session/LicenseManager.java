// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.session;

public class LicenseManager {
    public LicenseManager() {
    }
    public <T> T getCurrentLicense() {
        return null;
    }
    public <T> T getLicense() {
        return null;
    }
}
