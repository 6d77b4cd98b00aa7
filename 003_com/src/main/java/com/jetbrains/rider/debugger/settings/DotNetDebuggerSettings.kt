package com.jetbrains.rider.debugger.settings

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service

@Service(Service.Level.APP)
class DotNetDebuggerSettings {
    var enableNewWasmDebugger: Boolean = false
    var enableHotReload: Boolean = true
    var breakOnUnhandledExceptions: Boolean = true
    var enableBrowserSplashScreen: Boolean = true
    var enableDefaultCliOptions: Boolean = true
    var enableWasmDebugging: Boolean = true
    var allowImplicitTargetInvoke: Boolean = true

    companion object {
        @JvmStatic fun getInstance(): DotNetDebuggerSettings = service()
        val instance: DotNetDebuggerSettings @JvmName("instanceValue") get() = getInstance()
    }
}
