package com.jetbrains.rider.plugins

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.diagnostic.Logger
import java.io.File

/**
 * Files that a plugin ships for the backend ("dotFiles"): they lie in the plugin's folder, in its
 * dotnet subfolder or next to the plugin's classes.
 */
object RiderBundledPluginHelpers {
  fun getBundledPluginDotFolders(pluginClass: Class<*>): List<File> {
    val location = pluginClass.protectionDomain?.codeSource?.location?.toURI()?.let { File(it) } ?: return emptyList()
    val base = if (location.isFile) location.parentFile else location
    val folders = listOfNotNull(base, base.resolve("dotnet"), base.parentFile, base.parentFile?.resolve("dotnet"))
    val fromPlugins = PluginManagerCore.getPlugins().map { it.pluginPath.toFile() }.filter { location.startsWith(it) }.flatMap { listOf(it, it.resolve("dotnet")) }
    return (folders + fromPlugins).distinct()
  }

  fun getBundledPluginDotFile(pluginClass: Class<*>, fileName: String, logger: Logger): File? {
    val file = getBundledPluginDotFolders(pluginClass).map { it.resolve(fileName) }.firstOrNull { it.isFile }
    if (file == null) logger.info("$fileName is not among the files of ${pluginClass.name}'s plugin")
    return file
  }

  fun isAvailable(pluginClass: Class<*>, fileName: String, logger: Logger): Boolean = getBundledPluginDotFile(pluginClass, fileName, logger) != null
}
