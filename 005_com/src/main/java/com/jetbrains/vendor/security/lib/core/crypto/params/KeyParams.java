// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.jetbrains.vendor.security.lib.core.crypto.params;

public interface KeyParams {
    default boolean isPrivate() {
        return false;
    }
}
