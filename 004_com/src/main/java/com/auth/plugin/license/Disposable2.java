// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.plugin.license;

public interface Disposable2<P0> extends com.auth.plugin.core.Disposable2<P0> {
    default com.auth.shared.model.LicenseValue getValue() {
        return null;
    }
}
