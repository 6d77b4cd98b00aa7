package com.jetbrains.rider.cpp.debugger

import com.intellij.execution.filters.TextConsoleBuilderFactory
import com.intellij.execution.process.ProcessInfo
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugProcessStarter
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.attach.XAttachDebugger
import com.intellij.xdebugger.attach.XAttachHost
import java.util.concurrent.atomic.AtomicLong

class RiderCppLocalAttachDebugger(private val driverConfiguration: RiderCppLLDBDriverConfiguration) : XAttachDebugger {
  override val debuggerDisplayName: String
    get() = "LLDB"

  override fun attachDebugSession(project: Project, attachHost: XAttachHost, processInfo: ProcessInfo) {
    val session = XDebuggerManager.getInstance(project).startSessionAndShowTab(processInfo.executableName, null, null, false,
                                                                                object : XDebugProcessStarter() {
      override fun start(session: XDebugSession): XDebugProcess =
        RiderCppLocalAttachedDebugProcess(driverConfiguration, processInfo.pid, session,
                                          TextConsoleBuilderFactory.getInstance().createBuilder(project), sessionIds.incrementAndGet())
    })
    RiderCppDebugProcessStarter.startProcess(session.debugProcess as RiderCppDebugProcess)
  }

  private companion object {
    val sessionIds = AtomicLong()
  }
}
