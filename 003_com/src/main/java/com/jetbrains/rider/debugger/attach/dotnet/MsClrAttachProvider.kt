/*
 * Decides which .NET attach debuggers a collected process offers, one MsNetAttachDebugger per
 * runtime found in the backend process info. Debuggers are listed in a fixed order: CoreCLR first,
 * then UWP, then each Desktop CLR. The presentation group is MsClrAttachGroup.
 */
package com.jetbrains.rider.debugger.attach.dotnet

import com.intellij.execution.process.ProcessInfo
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolder
import com.intellij.xdebugger.attach.XAttachDebugger
import com.intellij.xdebugger.attach.XAttachHost
import com.intellij.xdebugger.attach.XAttachPresentationGroup
import com.jetbrains.rider.debugger.attach.CollectedProcessesAttachProviderBase
import com.jetbrains.rider.model.DesktopClrRuntime
import com.jetbrains.rider.model.GenericCoreClrRuntime
import com.jetbrains.rider.model.GenericProcessInfoBase
import com.jetbrains.rider.model.RdProcessInfoBase
import com.jetbrains.rider.model.UwpCoreClrRuntime
import com.jetbrains.rider.model.WindowsProcessInfo
import com.jetbrains.rider.runtime.dotNetCore.DotNetCoreRuntime

class MsClrAttachProvider : CollectedProcessesAttachProviderBase() {
  override fun getPresentationGroup(): XAttachPresentationGroup<ProcessInfo> = MsClrAttachGroup

  override fun getAvailableDebuggers(
    project: Project,
    processInfo: ProcessInfo,
    rdProcessInfo: RdProcessInfoBase,
    host: XAttachHost,
    contextHolder: UserDataHolder
  ): List<XAttachDebugger> {
    if (rdProcessInfo !is GenericProcessInfoBase) {
      // without runtime information no debugger is offered
      return emptyList()
    }

    val result = mutableListOf<XAttachDebugger>()

    // Only the first reported CoreCLR runtime is used, even if several are listed.
    val coreClr = rdProcessInfo.runtimes.filterIsInstance<GenericCoreClrRuntime>().firstOrNull();
    // A process with no reported CoreCLR still gets a CoreCLR debugger if its executable name is
    // in the list of possible .NET Core executables. It is then given a default
    // GenericCoreClrRuntime.
    if (coreClr != null || processInfo.executableName in DotNetCoreRuntime.possibleDotNetCoreExecutables) {
      result.add(MsNetAttachDebugger(rdProcessInfo, coreClr ?: GenericCoreClrRuntime()))
    }

    // UWP and Desktop CLR runtimes are only looked for in Windows process info. On other
    // platforms, only the CoreCLR debugger can appear.
    if (rdProcessInfo is WindowsProcessInfo) {
      val uwpRuntime = rdProcessInfo.runtimes.filterIsInstance<UwpCoreClrRuntime>().firstOrNull()
      if (uwpRuntime != null) {
        result.add(MsNetAttachDebugger(rdProcessInfo, uwpRuntime))
      }

      // Every Desktop CLR runtime gets its own debugger, so a process with two framework runtimes
      // loaded shows two entries.
      result.addAll(rdProcessInfo.runtimes.filterIsInstance<DesktopClrRuntime>().map {
        MsNetAttachDebugger(rdProcessInfo, it)
      })
    }

    return result
  }
}
