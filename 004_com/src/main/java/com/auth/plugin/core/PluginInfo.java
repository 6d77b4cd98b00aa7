// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.plugin.core;

public class PluginInfo {
    public PluginInfo() {
    }
    public PluginInfo(Object p0, Object p1, boolean p2, boolean p3) {
    }
}
