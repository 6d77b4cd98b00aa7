// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.vendor.ide.core;

public class PluginInfo {
    public PluginInfo() {
    }
    public com.vendor.license.model.LicenseValue getLicense() {
        return null;
    }
    public boolean isTrial() {
        return false;
    }
}
