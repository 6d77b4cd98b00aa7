// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.license.store.data;

public class LicenseValue implements com.auth.session.LicenseAsset {
    public LicenseValue() {
    }
}
