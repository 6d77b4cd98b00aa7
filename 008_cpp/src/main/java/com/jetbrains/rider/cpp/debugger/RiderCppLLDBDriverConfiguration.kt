package com.jetbrains.rider.cpp.debugger

import com.intellij.execution.ExecutionException
import com.jetbrains.cidr.ArchitectureType
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.cidr.execution.debugger.backend.lldb.LLDBDriver
import com.jetbrains.cidr.execution.debugger.backend.lldb.LLDBDriverConfiguration

/**
 * LLDB configuration of the native debugger. [backend] answers the driver's interpreter commands;
 * with none, the LLDB frontend must be installed, and every command fails.
 */
open class RiderCppLLDBDriverConfiguration : LLDBDriverConfiguration() {
  var backend: ((String) -> String?)? = null

  override fun createDriver(handler: DebuggerDriver.Handler, architectureType: ArchitectureType): LLDBDriver {
    val driver = LLDBDriver(handler, this, architectureType)
    configureDriver(driver)
    return driver
  }

  protected fun configureDriver(driver: LLDBDriver) {
    // With no backend given, the driver runs the LLDB frontend, which must be installed.
    val frontend = getBundledLLDBFrameworkFile(driver.architectureType)
    if (backend == null && !frontend.isFile) throw ExecutionException("LLDB is not installed: ${frontend.path} is missing")
    driver.setCommandHandler(backend)
  }
}
