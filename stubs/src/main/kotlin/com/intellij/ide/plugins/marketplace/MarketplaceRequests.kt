// Stand-in for the platform's plugin repository client: the repository is a local folder of plugin archives (the standin.marketplace setting).
package com.intellij.ide.plugins.marketplace

import com.intellij.ide.plugins.PluginNode
import com.intellij.openapi.extensions.PluginId
import java.io.File
import java.io.InputStream
import java.util.zip.ZipInputStream
import javax.xml.parsers.DocumentBuilderFactory

object MarketplaceRequests {
  /**
   * The plugins of the folder's archives (`*.zip` or `*.jar`) by id: a jar holds META-INF/plugin.xml, a zip holds it in one of
   * its jars (as `<name>/lib/<name>.jar`). None when the setting is unset.
   */
  private fun available(): Map<PluginId, PluginNode> {
    val folder = System.getProperty("standin.marketplace")?.let { File(it) } ?: return emptyMap()
    return folder.listFiles().orEmpty().filter { it.extension == "zip" || it.extension == "jar" }.sortedBy { it.name }.mapNotNull { archive ->
      val xml = archive.inputStream().use { descriptor(it) } ?: return@mapNotNull null
      val root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml.inputStream()).documentElement
      fun text(tag: String) = root.getElementsByTagName(tag).item(0)?.textContent?.trim()
      val id = PluginId.getId(text("id") ?: text("name") ?: return@mapNotNull null)
      id to PluginNode(id, text("name") ?: id.idString, text("version"), archive.toURI().toString())
    }.toMap()
  }

  /** The META-INF/plugin.xml of an archive, looked for in the jars it holds too. */
  private fun descriptor(stream: InputStream): ByteArray? {
    val zip = ZipInputStream(stream)
    while (true) {
      val entry = zip.nextEntry ?: return null
      if (entry.name == "META-INF/plugin.xml") return zip.readBytes()
      if (entry.name.endsWith(".jar")) descriptor(java.io.ByteArrayInputStream(zip.readBytes()))?.let { return it }
    }
  }

  /** The newest offered plugin for each id that the repository has. */
  @JvmStatic fun loadLastCompatiblePluginDescriptors(ids: Set<PluginId>): List<PluginNode> = available().let { plugins -> ids.mapNotNull { plugins[it] } }
  /** As above; this repository has one build of each, so [buildNumber] chooses nothing, and it has nothing to fail on. */
  @JvmStatic fun loadLastCompatiblePluginDescriptors(ids: Set<PluginId>, buildNumber: Any?, throwExceptions: Boolean): List<PluginNode> =
    loadLastCompatiblePluginDescriptors(ids)
}
