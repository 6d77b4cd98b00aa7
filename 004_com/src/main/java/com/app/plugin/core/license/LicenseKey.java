// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.plugin.core.license;

public interface LicenseKey {
    default <T> T getSource() {
        return null;
    }
    default com.app.shared.license.LicenseValue getValue() {
        return null;
    }
    default void setSource(Object p0) {
    }
}
