// Stand-in for the native debugger platform's driver configurations: how a driver and its backend's command line are made.
package com.jetbrains.cidr.execution.debugger.backend

import com.intellij.execution.configurations.GeneralCommandLine
import com.jetbrains.cidr.ArchitectureType

abstract class DebuggerDriverConfiguration {
  abstract fun createDriver(handler: DebuggerDriver.Handler, architectureType: ArchitectureType): DebuggerDriver
  abstract fun createDriverCommandLine(driver: DebuggerDriver, architectureType: ArchitectureType): GeneralCommandLine
}
