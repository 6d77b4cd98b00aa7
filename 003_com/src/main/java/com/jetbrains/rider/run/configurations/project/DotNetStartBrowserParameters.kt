package com.jetbrains.rider.run.configurations.project

import com.intellij.ide.browsers.WebBrowser
import com.intellij.ide.browsers.WebBrowserManager
import com.intellij.openapi.util.JDOMExternalizerUtil
import org.jdom.Element

/**
 * Whether a .NET run opens a browser after launch, with the JavaScript debugger or not, and which
 * browser (the default one when null).
 */
data class DotNetStartBrowserParameters(
  var startAfterLaunch: Boolean = false,
  var withJavaScriptDebugger: Boolean = false,
  var browser: WebBrowser? = null,
) {
  fun writeExternal(element: Element) {
    JDOMExternalizerUtil.writeField(element, START_AFTER_LAUNCH, if (startAfterLaunch) "1" else "0")
    JDOMExternalizerUtil.writeField(element, WITH_JS_DEBUGGER, if (withJavaScriptDebugger) "1" else "0")
    JDOMExternalizerUtil.writeField(element, BROWSER, browser?.name)
  }

  companion object {
    private const val START_AFTER_LAUNCH = "LAUNCH_BROWSER"
    private const val WITH_JS_DEBUGGER = "LAUNCH_BROWSER_WITH_JS_DEBUGGER"
    private const val BROWSER = "BROWSER"

    fun readExternal(element: Element): DotNetStartBrowserParameters {
      val browserName = JDOMExternalizerUtil.readField(element, BROWSER)
      return DotNetStartBrowserParameters(
        JDOMExternalizerUtil.readField(element, START_AFTER_LAUNCH) == "1",
        JDOMExternalizerUtil.readField(element, WITH_JS_DEBUGGER) == "1",
        browserName?.let { name -> WebBrowserManager.getInstance().activeBrowsers.firstOrNull { it.name == name } })
    }
  }
}
