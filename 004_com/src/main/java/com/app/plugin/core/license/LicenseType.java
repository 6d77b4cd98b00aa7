// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.plugin.core.license;

public interface LicenseType {
    LicenseType TRIAL = null;
}
