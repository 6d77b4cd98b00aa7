// Stand-in for the native debugger platform's run parameters: what a debug process needs to start its debugger.
package com.jetbrains.cidr.execution

import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriverConfiguration

abstract class RunParameters {
  abstract val debuggerDriverConfiguration: DebuggerDriverConfiguration
}
