/*
 * Builds a data: URL whose script sends the browser to about:blank with the real URL in a realUrl
 * query, then recognizes that about:blank address and reads the real URL back. Recognition and
 * extraction match the about:blank form, not the data: URL that createSplashScreenUrl returns.
 */
package com.jetbrains.rider.debugger.wasm.splash

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.rider.debugger.wasm.util.toUriTrailingSlashAware
import java.net.URI
import java.net.URLEncoder

/**
 * A blank page with JavaScript that redirects to the real URL.
 * Does not use the built-in server.
 */
@Service(Service.Level.PROJECT)
class AboutBlankSplashPageManager : SplashScreenPageManager {
    companion object {
        private const val REAL_URL_PARAM = "realUrl"

        fun getInstance(project: Project) = project.service<AboutBlankSplashPageManager>()
    }

    /**
     * Anchored, so the whole string must be about:blank?realUrl= plus at least one character; the
     * group keeps everything after it, including any & parts.
     */
    private val PLACEHOLDER_PATTERN = "^about:blank\\?realUrl=(?<realUrl>.+)$".toRegex()

    override fun createSplashScreenUrl(realUrl: URI): String {
        return "data:text/html;charset=UTF-8," + urlEncode(
            "<script language='javascript'>window.location='about:blank?realUrl=${realUrl.toString().toUriTrailingSlashAware()}'</script>")
    }

    override fun isSplashScreenUrl(splashScreenUrl: String): Boolean {
        return PLACEHOLDER_PATTERN.matches(splashScreenUrl)
    }

    override fun isSplashScreenUrlFor(splashScreenUrl: String, realUrl: URI) = extractRealUrl(splashScreenUrl) == realUrl

    /**
     * The captured text is not decoded before URI.create; no match gives null, and text URI.create
     * rejects throws.
     */
    override fun extractRealUrl(splashScreenUrl: String) =
      PLACEHOLDER_PATTERN.find(splashScreenUrl)?.groups?.get(REAL_URL_PARAM)?.value?.let { URI.create(it) }

    // Spaces are encoded as %20 instead of '+'
    private fun urlEncode(data: String) = URLEncoder.encode(data, Charsets.UTF_8).replace("+", "%20")
}
