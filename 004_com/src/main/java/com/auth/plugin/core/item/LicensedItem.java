// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.plugin.core.item;

public interface LicensedItem {
    default boolean check(long p0) {
        return false;
    }
    default String getName() {
        return null;
    }
    static <T> T of(Object p0) {
        return null;
    }
}
