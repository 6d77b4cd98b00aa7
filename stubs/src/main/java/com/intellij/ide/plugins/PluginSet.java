// Stand-in for the host platform's PluginSet: declared from how the licensing parts call it.
package com.intellij.ide.plugins;

public class PluginSet {
    public java.util.List<com.intellij.ide.plugins.IdeaPluginDescriptor> enabledPlugins;
    public PluginSet() {
    }
}
