// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.plugin.core;

public class LicenseFields {
    public LicenseFields() {
    }
    public String getKey() {
        return null;
    }
}
