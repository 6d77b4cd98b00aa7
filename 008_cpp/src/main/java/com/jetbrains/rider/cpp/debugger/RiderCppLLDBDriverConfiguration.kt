package com.jetbrains.rider.cpp.debugger

import com.jetbrains.cidr.ArchitectureType
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.cidr.execution.debugger.backend.lldb.LLDBDriver
import com.jetbrains.cidr.execution.debugger.backend.lldb.LLDBDriverConfiguration

/**
 * LLDB configuration of the native debugger. [backend] answers the driver's interpreter commands;
 * with none, every command fails.
 */
open class RiderCppLLDBDriverConfiguration : LLDBDriverConfiguration() {
  var backend: ((String) -> String?)? = null

  override fun createDriver(handler: DebuggerDriver.Handler, architectureType: ArchitectureType): LLDBDriver {
    val driver = LLDBDriver(handler, this, architectureType)
    configureDriver(driver)
    return driver
  }

  protected fun configureDriver(driver: LLDBDriver) {
    driver.setCommandHandler(backend)
  }
}
