// Stand-in for the platform's web browsers: the configured browsers (a family, a path, its settings) and the run configuration's start-browser settings.
package com.intellij.ide.browsers

import com.intellij.openapi.options.Configurable
import javax.swing.Icon

enum class BrowserFamily { CHROME, FIREFOX }

/** A browser's own settings (a Chrome profile, command line options ...). */
abstract class BrowserSpecificSettings {
  abstract fun createConfigurable(): Configurable
}

/** A browser of the IDE's browser list. */
open class WebBrowser(val name: String, val family: BrowserFamily, val path: String?, val specificSettings: BrowserSpecificSettings? = null) {
  val icon: Icon? get() = null
  override fun toString(): String = name
}

/**
 * The browsers the IDE knows: those on the system property rider.browsers ("name=path;..."), else those of the usual names found on the
 * PATH; Chrome-like ones are taken as Chrome, with the command line options of standin.browser.options.
 */
class WebBrowserManager {
  val activeBrowsers: List<WebBrowser> by lazy {
    val found = listOf("google-chrome", "chromium", "chromium-browser", "firefox").mapNotNull { name ->
      System.getenv("PATH").orEmpty().split(java.io.File.pathSeparator).map { java.io.File(it, name) }.firstOrNull { it.canExecute() }?.let { "$name=$it" }
    }
    (System.getProperty("rider.browsers") ?: found.joinToString(";")).split(';').filter { it.contains('=') }.map {
      val (name, path) = it.split('=', limit = 2)
      val family = if (name.contains("firefox", true)) BrowserFamily.FIREFOX else BrowserFamily.CHROME
      val chrome = com.intellij.ide.browsers.chrome.ChromeSettings().apply { commandLineOptions = System.getProperty("standin.browser.options").orEmpty() }
      WebBrowser(name, family, path, if (family == BrowserFamily.CHROME) chrome else null)
    }
  }

  companion object {
    private val instance = WebBrowserManager()
    @JvmStatic fun getInstance(): WebBrowserManager = instance
  }
}

/** Whether a run opens a browser, which one and at which address. */
class StartBrowserSettings {
  var isSelected: Boolean = false
  var browser: WebBrowser? = null
  var url: String? = null
  var isStartJavaScriptDebugger: Boolean = false
  /** The same setting under the name Kotlin callers use for the Java setter. */
  var startJavaScriptDebugger: Boolean
    @JvmName("startJavaScriptDebuggerValue") get() = isStartJavaScriptDebugger
    @JvmName("startJavaScriptDebuggerValue") set(value) { isStartJavaScriptDebugger = value }
}
