package com.jetbrains.rider.cpp.debugger

import com.intellij.execution.filters.TextConsoleBuilder
import com.intellij.openapi.diagnostic.Logger
import com.intellij.xdebugger.XDebugSession
import com.jetbrains.cidr.execution.RunParameters
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess
import com.jetbrains.cidr.execution.debugger.backend.LLModule
import com.jetbrains.rd.util.reactive.IOptPropertyView
import com.jetbrains.rd.util.reactive.OptProperty

abstract class RiderCppDebugProcess(
  runParameters: RunParameters,
  session: XDebugSession,
  consoleBuilder: TextConsoleBuilder,
  val sessionId: Long
) : CidrDebugProcess(runParameters, session, consoleBuilder) {
  protected val logger: Logger = Logger.getInstance(javaClass)

  var showConsole: Boolean = true

  protected val myProcessId: OptProperty<Long> = OptProperty()

  val processId: IOptPropertyView<Long>
    get() = myProcessId

  override fun handleAttached(pid: Int) {
    myProcessId.set(pid.toLong())
  }

  override fun handleLaunched(pid: Int) {
    myProcessId.set(pid.toLong())
  }

  override fun handleModulesLoaded(modules: List<LLModule>) {
    RiderCppDebugProcessExtension.EP_NAME.extensionList.forEach { it.handleModulesLoaded(this, modules) }
  }

  override fun handleModulesUnloaded(modules: List<LLModule>) {
    RiderCppDebugProcessExtension.EP_NAME.extensionList.forEach { it.handleModulesUnloaded(this, modules) }
  }
}
