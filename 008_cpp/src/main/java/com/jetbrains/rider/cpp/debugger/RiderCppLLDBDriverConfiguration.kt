package com.jetbrains.rider.cpp.debugger

import com.jetbrains.cidr.execution.debugger.backend.lldb.LLDBDriver
import com.jetbrains.cidr.execution.debugger.backend.lldb.LLDBDriverConfiguration

open class RiderCppLLDBDriverConfiguration : LLDBDriverConfiguration() {
  protected fun configureDriver(driver: LLDBDriver) {
  }
}
