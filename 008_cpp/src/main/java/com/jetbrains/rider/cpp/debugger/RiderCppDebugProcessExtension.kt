package com.jetbrains.rider.cpp.debugger

import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.cidr.execution.debugger.backend.LLModule

interface RiderCppDebugProcessExtension {
  fun handleModulesLoaded(debugProcess: RiderCppDebugProcess, changedModules: List<LLModule>)

  fun handleModulesUnloaded(debugProcess: RiderCppDebugProcess, changedModules: List<LLModule>)

  companion object {
    val EP_NAME: ExtensionPointName<RiderCppDebugProcessExtension> = ExtensionPointName("com.intellij.rider.cpp.debugProcessExtension")
  }
}
