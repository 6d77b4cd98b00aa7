/*
 * Wraps the real URL as a percent-encoded oncomplete parameter on a splash page served by the
 * built-in server on localhost, recognizes such URLs and decodes the real URL back.
 * createSplashScreenUrl encodes, extractRealUrl reverses it with URLDecoder, and
 * isSplashScreenUrlFor compares both sides after toUriTrailingSlashAware. The server manager is
 * looked up lazily, on first use.
 */
package com.jetbrains.rider.debugger.wasm.splash

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.rider.debugger.wasm.util.toUriTrailingSlashAware
import java.net.URI
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import org.jetbrains.ide.BuiltInServerManager

/**
 * Uses a splash page served by the built-in server as an intermediate page,
 * which receives the real URL in a query parameter.
 */
@Service(Service.Level.PROJECT)
class BuiltInSplashScreenManager : SplashScreenPageManager {
    companion object {
        // value(!) of a query parameter that contains real url. Eg: oncomplete=https://localhost:1234/app/index.html
        private const val OnCompleteUrlParam = "oncomplete"

        fun getInstance(project: Project) = project.service<BuiltInSplashScreenManager>()
    }

    private val builtInServerManager: BuiltInServerManager by lazy {
        BuiltInServerManager.getInstance()
    }

    /**
     * Any scheme, host and port may come before the endpoint; oncomplete must follow the ?
     * directly, and its value runs to the end.
     */
    private val ourSplashPattern = "^.+${BuiltInSplashScreenInfo.endpoint}\\?$OnCompleteUrlParam=(?<realUrl>.+)$".toRegex()

    override fun createSplashScreenUrl(realUrl: URI): String {
        val splashPageUri = URI("http", "localhost:${builtInServerManager.port}", BuiltInSplashScreenInfo.endpoint, null, null)
        return splashPageUri.toString() + "?$OnCompleteUrlParam=" + urlEncode(realUrl.toString())
    }

    override fun isSplashScreenUrl(splashUrl: String): Boolean {
        return ourSplashPattern.matches(splashUrl)
    }

    override fun isSplashScreenUrlFor(splashUrl: String, realUrl: URI): Boolean {
        val url = extractRealUrl(splashUrl) ?: return false

        return url.toUriTrailingSlashAware() == realUrl.toUriTrailingSlashAware()
    }

    override fun extractRealUrl(splashScreenUrl: String): URI? {
        val matchResult = ourSplashPattern.matchEntire(splashScreenUrl) ?: return null
        val group = matchResult.groups["realUrl"] ?: return null

        // urlEncode leaves no bare +, since literal + becomes %2B and spaces %20, so decoding
        // restores the text.
        return URI.create(urlDecode(group.value))
    }

    // Spaces are encoded as %20 instead of '+'
    private fun urlEncode(realUrl: String) = URLEncoder.encode(realUrl, StandardCharsets.UTF_8).replace("+", "%20")
    private fun urlDecode(realUrl: String): String = realUrl.let { URLDecoder.decode(it, StandardCharsets.UTF_8) }
}
