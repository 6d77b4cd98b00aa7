/*
 * Resolves absolute paths to LLDB Python scripts bundled inside the installed plugin directory.
 * The plugin root is computed once, lazily, from the plugin id of this object's class loader, or
 * from a fixed id when running from sources. Each script path is then built from that root, also
 * lazily. The public getters pass the cached path through a check that logs an error and returns
 * null when the root is unknown or the file is absent; that check runs on every access, so a
 * script deleted after startup yields null.
 */
package com.jetbrains.rider.cpp.debugger

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.ide.plugins.cl.PluginAwareClassLoader
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.util.Key
import com.jetbrains.rd.util.error
import com.jetbrains.rd.util.warn
import com.jetbrains.rider.cpp.debugger.modulesView.modulesViewLogger
import java.io.File

object DebuggerScriptsHelper {
  /**
   * Null when the class loader is neither plugin-aware nor running from sources, or when the
   * plugin id is not registered. Because the lazy result is cached, either failure is logged only
   * once and every script path derived from it stays null.
   */
  private val basePath by lazy {
    val classLoader = javaClass.classLoader
    val pluginId = when {
      classLoader is PluginAwareClassLoader -> classLoader.pluginId
      PluginManagerCore.isRunningFromSources() -> {
        modulesViewLogger.warn { "Trying to find plugin path in running from sources mode" }
        PluginId.getId("com.jetbrains.rider-cpp")
      }
      else -> {
        modulesViewLogger.error { "Unexpected class loader: $classLoader (expected PluginAwareClassLoader) in DebuggerScriptsHelper" }
        return@lazy null
      }
    }

    val plugin = PluginManagerCore.getPlugin(pluginId)
    if (plugin == null) {
      modulesViewLogger.error { "Failed to find plugin $pluginId containing DebuggerScriptsHelper" }
      return@lazy null
    }
    return@lazy plugin.pluginPath.toString()
  }

  private val lldbSymbolsInfoHelperPythonScriptPath by lazy {
    if (basePath == null) return@lazy null
    return@lazy "$basePath/scripts/debugger/lldb/jb_symbols_info.py"
  }

  /**
   * Turns a lazily built path into the value callers see: null when the path could not be built or
   * the file is missing on disk. The fieldName argument is only used in the log message.
   */
  private fun getFieldValue(fieldValue: String?, fieldName: String): String? {
    if (fieldValue == null) {
      modulesViewLogger.error { "Failed to find $fieldName" }
      return null
    }
    val file = File(fieldValue)
    if (!file.exists()) {
      modulesViewLogger.error { "File $fieldValue does not exist" }
      return null
    }
    return fieldValue
  }

  val unrealBlueprintMixedStackPythonScriptPath: String?
    get() = getFieldValue(lldbUnrealBlueprintMixedStackPythonScriptPath, "lldbUnrealBlueprintMixedStackPythonScriptPath")

  private val lldbUnrealBlueprintMixedStackPythonScriptPath by lazy {
    if (basePath == null) return@lazy null
    return@lazy "$basePath/scripts/debugger/lldb/jb_unreal_blueprint_mixedstack.py"
  }

  val symbolsInfoScriptPath: String?
    get() = getFieldValue(lldbSymbolsInfoHelperPythonScriptPath, "lldbSymbolsInfoHelperPythonScriptPath")

  val SYMBOL_INFO_EXIST_KEY: Key<String> = Key.create("DebuggerScriptsHelper.SYMBOL_INFO_EXIST_KEY")
}
