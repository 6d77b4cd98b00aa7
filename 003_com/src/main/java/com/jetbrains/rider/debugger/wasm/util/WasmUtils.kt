package com.jetbrains.rider.debugger.wasm.util

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.ide.browsers.BrowserFamily
import com.intellij.ide.browsers.WebBrowser
import com.intellij.ide.browsers.WebBrowserManager
import java.net.URI

/** [this] address with a path that ends in '/', so "http://host/app" and "http://host/app/" are the same page. */
fun URI.toUriTrailingSlashAware(): URI {
    val path = rawPath ?: ""
    if (path.endsWith("/")) return this
    return URI(scheme, rawAuthority, "$path/", rawQuery, rawFragment).let { URI(it.toString()) }
}

fun String.toUriTrailingSlashAware(): URI = URI(this).toUriTrailingSlashAware()

object AppEnvironmentUtil {
    fun propagateAppEnvironment(appEnvironment: Map<String, String>, commandLine: GeneralCommandLine) {
        for ((name, value) in appEnvironment) {
            if (name.startsWith("ASPNETCORE_") || name.startsWith("DOTNET_")) commandLine.environment[name] = value
        }
    }
}

/** The browser a Blazor WebAssembly app is debugged in: the one the launch profile names, else the first Chromium-based one. */
object BlazorWasmCliOptionsProvider {
    fun resolveBrowser(browser: WebBrowser?): WebBrowser =
        browser ?: WebBrowserManager.getInstance().activeBrowsers.firstOrNull { it.family == BrowserFamily.CHROME }
        ?: WebBrowserManager.getInstance().activeBrowsers.first()
}
