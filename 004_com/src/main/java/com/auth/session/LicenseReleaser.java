// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.session;

public class LicenseReleaser implements com.auth.plugin.license.Disposable2<Object> {
    public LicenseReleaser() {
    }
    public LicenseReleaser(Object p0) {
    }
    public <T> T clear(Object p0) {
        return null;
    }
}
