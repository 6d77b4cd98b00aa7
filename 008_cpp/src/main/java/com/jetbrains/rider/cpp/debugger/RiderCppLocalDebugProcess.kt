package com.jetbrains.rider.cpp.debugger

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.filters.TextConsoleBuilder
import com.intellij.xdebugger.XDebugSession
import com.jetbrains.cidr.execution.RunParameters
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver

open class RiderCppLocalDebugProcess(
  runParameters: RunParameters,
  val commandLine: GeneralCommandLine,
  session: XDebugSession,
  consoleBuilder: TextConsoleBuilder,
  sessionId: Long
) : RiderCppDebugProcess(runParameters, session, consoleBuilder, sessionId) {
  override fun doLoadTarget(driver: DebuggerDriver): DebuggerDriver.Inferior = driver.loadForLaunch(commandLine)
}
