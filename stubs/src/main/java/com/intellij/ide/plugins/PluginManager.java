// Stand-in for the host platform's PluginManager: declared from how the licensing parts call it.
package com.intellij.ide.plugins;

public class PluginManager {
    public PluginManager() {
    }
    public static <T> T getPlugins() {
        return null;
    }
}
