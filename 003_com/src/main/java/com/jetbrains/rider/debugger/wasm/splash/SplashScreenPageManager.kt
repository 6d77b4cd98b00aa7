package com.jetbrains.rider.debugger.wasm.splash

import com.intellij.openapi.project.Project
import com.jetbrains.rider.debugger.settings.DotNetDebuggerSettings
import java.net.URI

/**
 * Creates and recognizes splash screen URLs that wrap the real URL opened in the browser,
 * and extracts the real URL back from them.
 */
interface SplashScreenPageManager {
    companion object {
        /**
         * The setting is read on every call. After it is toggled, URLs made by one manager aren't
         * recognized by the other.
         */
        fun getInstance(project: Project): SplashScreenPageManager {
            return if (DotNetDebuggerSettings.getInstance().enableBrowserSplashScreen) {
                BuiltInSplashScreenManager.getInstance(project)
            } else {
                AboutBlankSplashPageManager.getInstance(project)
            }
        }
    }

    fun createSplashScreenUrl(realUrl: URI): String

    fun isSplashScreenUrl(splashScreenUrl: String): Boolean

    fun isSplashScreenUrlFor(splashScreenUrl: String, realUrl: URI): Boolean

    /**
     * Returns null for URLs this manager doesn't recognize.
     */
    fun extractRealUrl(splashScreenUrl: String): URI?
}
