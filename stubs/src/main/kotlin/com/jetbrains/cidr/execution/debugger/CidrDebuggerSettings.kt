// Stand-in for the native debugger platform's settings: the macOS symbol options.
package com.jetbrains.cidr.execution.debugger

class CidrDebuggerSettings {
  class MacOSSymbolSettings {
    var loadDSymNearBinaries: Boolean = false
    var promoteLoadDSymNearBinaries: Boolean = true
  }

  val macOSSymbolSettings = MacOSSymbolSettings()

  companion object {
    private val instance = CidrDebuggerSettings()
    @JvmStatic fun getInstance(): CidrDebuggerSettings = instance
  }
}
