// Stand-in for the platform's debugger settings: the data view settings the parts read.
package com.intellij.xdebugger.settings

class XDebuggerSettingsManager {
  class DataViewSettings {
    var isShowLibraryStackFrames: Boolean = false
  }

  val dataViewSettings = DataViewSettings()

  companion object {
    private val instance = XDebuggerSettingsManager()
    @JvmStatic fun getInstance(): XDebuggerSettingsManager = instance
  }
}
