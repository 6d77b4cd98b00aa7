// Stand-in for the platform's listener for plugins loaded and unloaded at run time.
package com.intellij.ide.plugins

interface DynamicPluginListener {
  fun pluginLoaded(pluginDescriptor: IdeaPluginDescriptor) {}
  fun pluginUnloaded(pluginDescriptor: IdeaPluginDescriptor, isUpdate: Boolean) {}
}
