/*
 * Rejects any browser outside the Chrome family by throwing CantRunException with a localized
 * message naming its family; returning normally means accepted.
 */
package com.jetbrains.rider.debugger.wasm.util

import com.intellij.execution.CantRunException
import com.intellij.ide.browsers.BrowserFamily
import com.intellij.ide.browsers.WebBrowser
import com.jetbrains.rider.debugger.RiderDebuggerBundle

object BlazorWasmBrowserUtil {
    fun checkBrowserSupported(browser: WebBrowser) {
        if (browser.family != BrowserFamily.CHROME) {
            throw CantRunException(RiderDebuggerBundle.message("blazor.wasm.debug.exception.browser.incorrect", browser.family.name))
        }
    }
}
