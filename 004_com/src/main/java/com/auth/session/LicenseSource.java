// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.session;

public interface LicenseSource {
    default com.auth.session.BundledPlugin get() {
        return null;
    }
    default void store(Object p0) {
    }
    default boolean deleteTarget() {
        return false;
    }
    default boolean exists2() {
        return false;
    }
    default com.auth.session.BundledPlugin findLicenseEntry() {
        return null;
    }
    default com.auth.shared.value.LicenseValue readLicense() {
        return null;
    }
    default void write(com.auth.shared.value.LicenseValue value) throws com.auth.session.LicenseWriteException {
    }
}
