// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.shared.value;

public interface LicenseValue {
    default String getText() {
        return null;
    }
}
