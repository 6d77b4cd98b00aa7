package com.jetbrains.rider.cpp.debugger

import com.intellij.execution.filters.TextConsoleBuilder
import com.intellij.xdebugger.XDebugSession
import com.jetbrains.cidr.execution.RunParameters
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriverConfiguration

open class RiderCppLocalAttachedDebugProcess(
  driverConfiguration: DebuggerDriverConfiguration,
  val pid: Int,
  session: XDebugSession,
  consoleBuilder: TextConsoleBuilder,
  sessionId: Long
) : RiderCppDebugProcess(AttachParameters(driverConfiguration), session, consoleBuilder, sessionId) {

  init {
    // The process runs before the debugger attaches, so its id is known from the start.
    myProcessId.set(pid.toLong())
  }

  private class AttachParameters(override val debuggerDriverConfiguration: DebuggerDriverConfiguration) : RunParameters()

  override fun doLoadTarget(driver: DebuggerDriver): DebuggerDriver.Inferior = driver.attachTo(pid)
}
