/*
 * Collects the environment variables that enable .NET hot reload in a launched process. Each
 * setter writes into one shared map and returns the builder, so calls chain, and the constructor
 * already sets DOTNET_MODIFIABLE_ASSEMBLIES to debug. Startup hooks and hosting startup assemblies
 * accumulate across calls rather than replacing each other.
 */
package com.jetbrains.rider.run.configurations

import com.intellij.util.Url
import com.jetbrains.rider.RiderEnvironment
import java.io.File

class HotReloadEnvironmentBuilder {
    private val envs = mutableMapOf<String, String>(
        "DOTNET_MODIFIABLE_ASSEMBLIES" to "debug"
    )

    fun setNamedPipe(pipeName: String): HotReloadEnvironmentBuilder {
        envs["DOTNET_HOTRELOAD_NAMEDPIPE_NAME"] = pipeName
        return this
    }

    fun addDeltaApplier(): HotReloadEnvironmentBuilder {
        addStartupHook(deltaApplierPath)
        return this
    }

    fun addBlazorRefreshClient(): HotReloadEnvironmentBuilder {
        addStartupHook(browserRefreshPath)
        addHostingStartupAssembly(BROWSER_REFRESH_NAME)
        return this
    }

    fun setBlazorRefreshServerUrls(wsUrls: List<Url>, serverKey: String): HotReloadEnvironmentBuilder {
        // Several endpoints become one comma-separated value.
        envs["ASPNETCORE_AUTO_RELOAD_WS_ENDPOINT"] = wsUrls.joinToString(",")
        envs["ASPNETCORE_AUTO_RELOAD_WS_KEY"] = serverKey
        return this
    }

    /**
     * Returns the builder's own map, so later setter calls also change a map that was already
     * returned.
     */
    fun build(): Map<String, String> {
        return envs
    }

    /**
     * Appends with the platform path separator, e.g. "a.dll" then "b.dll" gives "a.dll:b.dll" on
     * Linux and "a.dll;b.dll" on Windows.
     */
    private fun addStartupHook(path: String) {
        envs["DOTNET_STARTUP_HOOKS"]
            ?.let { startupHooks ->
                val hooks = "${startupHooks}${File.pathSeparator}${path}"
                envs["DOTNET_STARTUP_HOOKS"] = hooks
            } ?: run {
            envs["DOTNET_STARTUP_HOOKS"] = path
        }
    }

    /**
     * Joins with ';' on every platform, unlike startup hooks.
     */
    private fun addHostingStartupAssembly(assemblyName: String) {
        envs["ASPNETCORE_HOSTINGSTARTUPASSEMBLIES"]
            ?.let { startupAssemblies ->
                val assemblies = "${startupAssemblies};${assemblyName}"
                envs["ASPNETCORE_HOSTINGSTARTUPASSEMBLIES"] = assemblies
            } ?: run {
            envs["ASPNETCORE_HOSTINGSTARTUPASSEMBLIES"] = assemblyName
        }
    }

    companion object {
        private const val APPLIER_NAME = "JetBrains.Microsoft.Extensions.DotNetDeltaApplier"
        private const val BROWSER_REFRESH_NAME = "JetBrains.Microsoft.AspNetCore.Watch.BrowserRefresh"

        /**
         * Bundled paths are resolved on first use and then reused by every builder.
         */
        private val deltaApplierPath: String by lazy {
            RiderEnvironment.getBundledFile("$APPLIER_NAME.dll").absolutePath
        }
        private val browserRefreshPath: String by lazy {
            RiderEnvironment.getBundledFile("$BROWSER_REFRESH_NAME.dll").absolutePath
        }
    }
}
