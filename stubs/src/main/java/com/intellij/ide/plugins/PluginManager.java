// Stand-in for the host platform's PluginManager: declared from how the licensing parts call it.
package com.intellij.ide.plugins;

public class PluginManager {
    public PluginManager() {
    }
    public static com.intellij.ide.plugins.IdeaPluginDescriptor[] getPlugins() {
        return PluginManagerCore.getPlugins();
    }
    /** Whether a plugin with this id is loaded. */
    public static boolean isPluginInstalled(com.intellij.openapi.extensions.PluginId id) {
        return PluginManagerCore.getPlugin(id) != null;
    }
}
