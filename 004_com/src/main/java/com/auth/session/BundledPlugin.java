// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.session;

public interface BundledPlugin extends com.auth.shared.model.LicenseValue {
    default boolean canProlong() {
        return false;
    }
    static <T> T fromCode(Object p0) {
        return null;
    }
    default String getCode() {
        return null;
    }
    default String getVersion() {
        return null;
    }
    default void updateTicket(Object p0) {
    }
}
