// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.g.B.B.plugin.ui;

public interface LicenseContext {
    default com.app.licensing.core.PluginInfo findPluginInfo(Object p0) {
        return null;
    }
    default <T> T getAllPluginsKey() {
        return null;
    }
    default <T> T getConfig() {
        return null;
    }
    default java.util.Collection getEntries() {
        return null;
    }
    default <T> T getFields() {
        return null;
    }
    default java.util.Collection getLicenses(Object p0) {
        return null;
    }
    default com.vendor.ide.core.PluginInfo getPluginInfo(Object p0) {
        return null;
    }
    default String getPluginName(Object p0) {
        return null;
    }
    default <T> T getProductName(Object p0) {
        return null;
    }
    default com.vendor.ide.core.Fields getSelectedProduct() {
        return null;
    }
    default com.g.B.B.plugin.ui.Settings getSettings() {
        return null;
    }
    default void setActive(boolean p0) {
    }
    default void setSource(Object p0, Object p1) {
    }
}
