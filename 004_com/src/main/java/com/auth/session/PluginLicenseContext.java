// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.session;

public class PluginLicenseContext implements com.g.B.B.plugin.ui.LicenseContext {
    public PluginLicenseContext() {
    }
    public PluginLicenseContext(Object p0, Object p1, Object p2, Object p3) {
    }
}
