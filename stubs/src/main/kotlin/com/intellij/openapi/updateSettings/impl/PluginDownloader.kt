// Stand-in for the platform's plugin downloader: downloads the plugin's archive into the plugins folder (the standin.plugins.dir setting).
package com.intellij.openapi.updateSettings.impl

import com.intellij.ide.plugins.PluginNode
import com.intellij.openapi.progress.ProgressIndicator
import java.io.File
import java.net.URI
import java.nio.file.Files
import java.nio.file.StandardCopyOption

class PluginDownloader private constructor(val descriptor: PluginNode) {
  private var downloaded: File? = null
  private var errorsConsumer: ((String) -> Unit)? = null

  /** Download failures go to [consumer] (and prepareToInstall answers false) instead of being thrown. */
  fun withErrorsConsumer(consumer: (String) -> Unit): PluginDownloader = apply { errorsConsumer = consumer }

  /** Downloads the archive to a temporary file; false when the plugin has no download address. */
  fun prepareToInstall(indicator: ProgressIndicator?): Boolean {
    val url = descriptor.downloadUrl ?: return false
    indicator?.text = "Downloading ${descriptor.getName()}"
    val temp = File.createTempFile("plugin-${descriptor.pluginId.idString}", ".zip")
    try {
      URI(url).toURL().openStream().use { Files.copy(it, temp.toPath(), StandardCopyOption.REPLACE_EXISTING) }
    } catch (e: java.io.IOException) {
      val consumer = errorsConsumer ?: throw e
      consumer("Cannot download ${descriptor.getName()}: ${e.message}")
      return false
    }
    downloaded = temp
    return true
  }

  /** Moves the downloaded archive into the plugins folder; the plugin loads on the next start. */
  fun install() {
    val file = downloaded ?: error("plugin ${descriptor.pluginId.idString} was not downloaded")
    val pluginsDir = File(System.getProperty("standin.plugins.dir", System.getProperty("java.io.tmpdir") + "/standin-plugins")).apply { mkdirs() }
    Files.move(file.toPath(), pluginsDir.toPath().resolve("${descriptor.pluginId.idString}.zip"), StandardCopyOption.REPLACE_EXISTING)
  }

  /** This host cannot load a plugin while running: it installs it for the next start and answers false (a restart is needed). */
  fun installDynamically(ownerComponent: javax.swing.JComponent?): Boolean {
    install()
    return false
  }

  companion object {
    @JvmStatic fun createDownloader(descriptor: PluginNode): PluginDownloader = PluginDownloader(descriptor)
  }
}
