/*
 * Gates Blazor WebAssembly debugging on whether it is available and on whether two required
 * plugins are loaded. The base class always reports debugging as unavailable and refuses to
 * execute, so subclasses supply the real behaviour by overriding the open members. The
 * notification check runs only when `available()` is false, WASM debugging is enabled in the
 * debugger settings, and the configuration is Blazor WASM. In that case it compares the required
 * plugin ids against the loaded plugins and warns about any that are missing, using their display
 * names.
 */
package com.jetbrains.rider.run.configurations.launchSettings

import com.intellij.execution.CantRunException
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.ide.plugins.IdeaPluginDescriptor
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.extensions.PluginId
import com.jetbrains.rider.RiderBundle
import com.jetbrains.rider.debugger.settings.DotNetDebuggerSettings
import org.jetbrains.concurrency.Promise

open class BlazorWasmDebugService {
    companion object {
        val logger: Logger = Logger.getInstance(::BlazorWasmDebugService.javaClass)
    }

    /**
     * Rebuilt on every access by zipping plugin ids with their display names in order, so both
     * lists must stay the same length and order. The names are what end up in the warning text.
     */
    private val requiredPlugins: Map<PluginId, String>
        get() =
            listOf("com.jetbrains.rider.razor", "JavaScriptDebugger").map { PluginId.getId(it) }.zip(
                listOf("Support for ASP.NET and Razor", "JavaScript Debugger")).toMap()

    private fun findLoadedRequiredPlugins(): List<IdeaPluginDescriptor> {
        val plugins = requiredPlugins
        // Keeps only loaded plugins whose id is a key of the required map; unrelated plugins are
        // ignored.
        return PluginManagerCore.getLoadedPlugins().filter { plugins.containsKey(it.pluginId) }
    }

    // Required plugins that are not currently loaded
    private fun getUnloadedPlugins(): Map<PluginId, String> {
        // If both plugins are loaded, this yields an empty map and no notification is shown. If
        // only JavaScriptDebugger is missing, the map holds just "JavaScript Debugger".
        val loadedPluginIds = findLoadedRequiredPlugins().map { it.pluginId }
        return requiredPlugins.filterNot { loadedPluginIds.contains(it.key) }
    }

    fun checkAndNotifyIfRequiredPluginsUnavailable(launchSettingsConfiguration: LaunchSettingsConfiguration) {
        if (!available() && DotNetDebuggerSettings.instance.enableWasmDebugging &&
            launchSettingsConfiguration.isBlazorWasm) {
            val project = launchSettingsConfiguration.project
            getUnloadedPlugins().takeIf { it.isNotEmpty() }?.let {
                val message = buildUnloadedMessage(it)
                // Each safe call skips the rest of the chain if a step yields null, so a missing
                // group means no warning rather than an error.
                ApplicationManager.getApplication().service<NotificationGroupManager>()
                    .getNotificationGroup("LaunchSettings notifications")
                    ?.createNotification(message, NotificationType.WARNING)
                    ?.notify(project)
            }
        }
    }

    /**
     * False in the base class, which lets the plugin check in
     * `checkAndNotifyIfRequiredPluginsUnavailable` proceed.
     */
    open fun available() = false

    open fun canBlazorWasmDebug(configuration: LaunchSettingsConfiguration) = false

    /**
     * The base implementation never returns a promise; it always throws `CantRunException`.
     */
    open fun executeBlazorWasmDebug(
        programRunner: ProgramRunner<*>,
        environment: ExecutionEnvironment,
        state: RunProfileState
    ): Promise<RunContentDescriptor?> = throw CantRunException(RiderBundle.message("dialog.message.blazor.wasm.debug.unavailable"))

    /**
     * `joinToString` uses its default ", " separator, e.g. "Support for ASP.NET and Razor,
     * JavaScript Debugger".
     */
    private fun buildUnloadedMessage(plugins: Map<PluginId, String>) =
        RiderBundle.message("blazor.wasm.debug.plugin.unloaded.text", plugins.values.joinToString())
}
