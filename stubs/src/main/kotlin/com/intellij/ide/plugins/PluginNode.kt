// Stand-in for the platform's plugin offered by a plugin repository: its id, version and download address.
package com.intellij.ide.plugins

import com.intellij.openapi.extensions.PluginId

/** A repository's plugin; its path is where it would be installed (the standin.plugins.dir setting). */
class PluginNode(pluginId: PluginId, private val name: String = pluginId.idString, val version: String? = null, val downloadUrl: String? = null) :
  IdeaPluginDescriptor(pluginId, java.nio.file.Paths.get(System.getProperty("standin.plugins.dir", System.getProperty("java.io.tmpdir") + "/standin-plugins"), pluginId.idString)) {
  override fun getName(): String = name
  override fun toString(): String = "PluginNode(${pluginId.idString}, $version)"
}
