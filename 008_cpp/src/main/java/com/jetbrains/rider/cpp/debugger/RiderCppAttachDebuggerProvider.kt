/*
 * Offers a C++ LLDB attach debugger for local processes in the attach dialog. Each process is
 * first checked against the shared exclusion rule. On Windows, a process is also dropped when its
 * CLR process info marks it inaccessible. Every remaining process gets a new debugger built on a
 * fresh default driver configuration.
 */
package com.jetbrains.rider.cpp.debugger

import com.intellij.execution.process.ProcessInfo
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.UserDataHolder
import com.intellij.xdebugger.attach.LocalAttachHost
import com.intellij.xdebugger.attach.XAttachDebugger
import com.intellij.xdebugger.attach.XAttachDebuggerProvider
import com.intellij.xdebugger.attach.XAttachHost
import com.intellij.xdebugger.attach.XAttachPresentationGroup
import com.jetbrains.cidr.execution.debugger.CidrDefaultAttachDebuggerProvider
import com.jetbrains.rider.debugger.attach.CollectedProcessesAttachProviderBase
import com.jetbrains.rider.debugger.attach.RiderRemoteProcessInfo
import com.jetbrains.rider.debugger.attach.shouldExcludeProcessFromAttachDialog
import com.jetbrains.rider.model.InaccessibleProcessInfo
import com.jetbrains.rider.model.RdProcessInfoBase

class RiderCppAttachDebuggerProvider : XAttachDebuggerProvider, CidrDefaultAttachDebuggerProvider {
  override fun isAttachHostApplicable(attachHost: XAttachHost): Boolean = attachHost is LocalAttachHost

  override fun getAvailableDebuggers(
    project: Project,
    hostInfo: XAttachHost,
    process: ProcessInfo,
    contextHolder: UserDataHolder
  ): List<XAttachDebugger> {
    if (shouldExcludeProcessFromAttachDialog(process)) return emptyList()
    if (SystemInfo.isWindows) {
      // The info comes from the process itself when it is a RiderRemoteProcessInfo. Otherwise it
      // is looked up by pid in the map stored under clrProcessesKey in the context holder. A
      // missing map or entry gives null, which does not exclude the process.
      val rdProcessInfo: RdProcessInfoBase? =
        if (process is RiderRemoteProcessInfo) process.rdProcessInfo
        else contextHolder.getUserData(CollectedProcessesAttachProviderBase.clrProcessesKey)?.get(process.pid)

      if (rdProcessInfo is InaccessibleProcessInfo) {
        return emptyList()
      }
    }
    return listOf(RiderCppLocalAttachDebugger(RiderCppLLDBDriverConfiguration()))
  }

  override fun getPresentationGroup(): XAttachPresentationGroup<ProcessInfo> {
    return RiderCppAttachPresentationGroup
  }

  /**
   * This host-level overload skips the per-process exclusion and accessibility checks and always
   * offers one debugger.
   */
  override fun getAvailableDebuggers(project: Project, host: XAttachHost): List<XAttachDebugger> {
    return listOf(RiderCppLocalAttachDebugger(RiderCppLLDBDriverConfiguration()))
  }
}
