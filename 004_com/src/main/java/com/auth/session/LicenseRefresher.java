// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.session;

public class LicenseRefresher implements com.auth.plugin.license.Disposable2<Object> {
    public LicenseRefresher() {
    }
    public LicenseRefresher(Object p0, Object p1) {
    }
    public <T> T clear(Object p0) {
        return null;
    }
}
