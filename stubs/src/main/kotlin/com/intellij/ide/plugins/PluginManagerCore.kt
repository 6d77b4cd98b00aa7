// Stand-in for the platform's plugin registry: the plugins are the parts whose META-INF/plugin.xml is on the class path.
package com.intellij.ide.plugins

import com.intellij.openapi.extensions.PluginId
import java.nio.file.Path
import java.nio.file.Paths
import javax.xml.parsers.DocumentBuilderFactory

open class IdeaPluginDescriptor(val pluginId: PluginId, val pluginPath: Path) {
  /** The parts here are free plugins, so none has a product code. */
  val productCode: String? = null
  fun isEnabled(): Boolean = true
  open fun getName(): String = pluginId.idString
}

object PluginManagerCore {
  /** The parts are loaded from their build output here, not from installed plugin jars. */
  @JvmStatic fun isRunningFromSources(): Boolean = true

  /** The plugin list is read from the class path at once, so it is always initialised. */
  @JvmStatic fun arePluginsInitialized(): Boolean = true

  @JvmStatic fun getPlugins(): Array<IdeaPluginDescriptor> =
    PluginManagerCore::class.java.classLoader.getResources("META-INF/plugin.xml").toList().mapNotNull { url ->
      val root = url.openStream().use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it).documentElement }
      root.getElementsByTagName("id").item(0)?.textContent?.trim()?.let { getPlugin(PluginId.getId(it)) }
    }.toTypedArray()

  @JvmStatic fun getEnabledPluginRawList(): java.util.concurrent.CompletableFuture<List<IdeaPluginDescriptor>> =
    java.util.concurrent.CompletableFuture.completedFuture(getPlugins().toList())

  @JvmStatic fun getLoadedPlugins(): List<IdeaPluginDescriptor> = getPlugins().toList()

  @JvmStatic fun isPluginInstalled(id: PluginId): Boolean = getPlugin(id) != null

  @JvmStatic fun getPlugin(id: PluginId?): IdeaPluginDescriptor? {
    if (id == null) return null
    for (url in PluginManagerCore::class.java.classLoader.getResources("META-INF/plugin.xml")) {
      val root = url.openStream().use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it).documentElement }
      val pluginId = root.getElementsByTagName("id").item(0)?.textContent?.trim()
      if (pluginId != id.idString) continue
      val location = url.toString().removeSuffix("META-INF/plugin.xml")
      val path = if (location.startsWith("jar:")) Paths.get(java.net.URI(location.removePrefix("jar:").substringBefore("!/"))).parent
                 else Paths.get(java.net.URI(location))
      return IdeaPluginDescriptor(id, path)
    }
    return null
  }
}
