// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.core.base;

public class PluginInfo {
    public PluginInfo() {
    }
    public com.app.shared.license.LicenseValue getLicense() {
        return null;
    }
    public boolean isActive() {
        return false;
    }
}
