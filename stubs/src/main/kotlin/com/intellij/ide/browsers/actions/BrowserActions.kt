// Stand-in for the platform's browser actions: which browser "open in browser" uses.
package com.intellij.ide.browsers.actions

import com.intellij.ide.browsers.WebBrowser
import com.intellij.ide.browsers.WebBrowserManager

/** The browser opened by default: the first active one, or null when none is configured. */
fun findUsingBrowser(): WebBrowser? = WebBrowserManager.getInstance().activeBrowsers.firstOrNull()
