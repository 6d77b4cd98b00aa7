// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.session;

public interface LicenseAsset extends com.auth.shared.value.LicenseValue {
    default com.jetbrains.ls.responses.EncodedAsset getAsset() {
        return null;
    }
    default String getExternalId() {
        return null;
    }
    default <T> T getLicenseId() {
        return null;
    }
    default <T> T getLogin() {
        return null;
    }
}
