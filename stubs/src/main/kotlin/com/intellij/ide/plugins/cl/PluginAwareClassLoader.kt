// Stand-in for the platform's class loader of one plugin.
package com.intellij.ide.plugins.cl

import com.intellij.openapi.extensions.PluginId

interface PluginAwareClassLoader {
  val pluginId: PluginId
  /** The descriptor of the plugin the loader loads (none known in this host). */
  val pluginDescriptor: com.intellij.ide.plugins.IdeaPluginDescriptor? get() = null
}
