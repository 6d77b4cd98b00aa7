// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.plugin.core;

public interface Disposable2<P0> {
    default com.auth.license.value.LicenseValue getLicense() {
        return null;
    }
    default void refresh() {
    }
    default void update(boolean p0) {
    }
    default void validate() {
    }
}
