// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.core.base.ui;

public class LicenseContext {
    public LicenseContext() {
    }
    public com.app.core.base.Fields getCurrentField() {
        return null;
    }
    public java.util.List<com.app.core.base.Fields> getFields() {
        return null;
    }
    public com.app.core.base.PluginInfo getPluginInfo(Object p0) {
        return null;
    }
    public com.app.core.base.Fields getSelectedField() {
        return null;
    }
    public String getTitle() {
        return null;
    }
    public <T> T getUser() {
        return null;
    }
}
