// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.licensing.core;

public class PluginInfo {
    public PluginInfo() {
    }
    public <T> T getLicense() {
        return null;
    }
}
