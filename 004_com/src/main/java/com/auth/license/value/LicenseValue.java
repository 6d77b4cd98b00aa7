// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.license.value;

public interface LicenseValue {
    default boolean isExpired() {
        return true; // nothing here proves a licence current
    }
}
