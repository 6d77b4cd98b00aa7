// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.vendor.ide.plugin;

public class Delegate {
    public Delegate() {
    }
    public <T> T getPluginId() {
        return null;
    }
    public <T> T getPluginName() {
        return null;
    }
}
