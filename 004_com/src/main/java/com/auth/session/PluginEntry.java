// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.session;

public class PluginEntry {
    public PluginEntry() {
    }
    public PluginEntry(Object p0, Object p1, Object p2, Object p3) {
    }
    public com.auth.session.LicenseBuilder findSource(Object p0) {
        return null;
    }
    public <T> T getDisplayName() {
        return null;
    }
    public <T> T getFields() {
        return null;
    }
    public String getId() {
        return null;
    }
    public com.auth.session.Item getItem() {
        return null;
    }
    public <T> T getLicense() {
        return null;
    }
    public <T> T getLocation() {
        return null;
    }
    public com.auth.plugin.core.Disposable2<?> getSelectedSource() {
        return null;
    }
    public java.util.List getSources() {
        return null;
    }
    public void select(Object p0, boolean p1) {
    }
}
