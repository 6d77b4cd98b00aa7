// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.session;

public interface ServerLicenseSource {
    default com.auth.license.value.LicenseValue getLicense() {
        return null;
    }
    default void setLicense(Object p0) {
    }
}
