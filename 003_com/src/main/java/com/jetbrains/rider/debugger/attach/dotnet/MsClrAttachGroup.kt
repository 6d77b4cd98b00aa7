/*
 * Supplies how .NET processes are grouped and labelled in the attach dialog, and turns a process
 * command line into string matching rules. getItemDisplayText finds the process's backend info,
 * either on the process itself or in the collected CLR process map held by the dialog's data
 * holder. getRules makes one rule per command-line token, so the rule list is always as long as
 * the command line.
 */
package com.jetbrains.rider.debugger.attach.dotnet

import com.intellij.execution.process.ProcessInfo
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.UserDataHolder
import com.intellij.xdebugger.impl.ui.attach.dialog.extensions.XAttachTreeDebuggersPresentationProvider
import com.jetbrains.rider.debugger.RiderDebuggerBundle
import com.jetbrains.rider.debugger.attach.CollectedProcessesAttachProviderBase
import com.jetbrains.rider.debugger.attach.RiderAttachGroupBase
import com.jetbrains.rider.debugger.attach.RiderRecentItemMatchingRuleProvider
import com.jetbrains.rider.debugger.attach.RiderRemoteProcessInfo
import com.jetbrains.rider.debugger.attach.RiderStringAlwaysAllowMatchingRule
import com.jetbrains.rider.debugger.attach.RiderStringMatchingRule
import com.jetbrains.rider.debugger.attach.RiderStringStrictMatchingRule
import com.jetbrains.rider.debugger.attach.util.presentWindowsProcess
import com.jetbrains.rider.model.DesktopClrRuntime
import com.jetbrains.rider.model.WindowsProcessInfo
import com.jetbrains.rider.runtime.dotNetCore.DotNetCoreRuntime

object MsClrAttachGroup : RiderAttachGroupBase(), XAttachTreeDebuggersPresentationProvider,
                          RiderRecentItemMatchingRuleProvider {
  override val order: Int
    get() = 0

  override val groupName: String
    get() = RiderDebuggerBundle.message("MsClrAttachGroup.group.name.net.processes")

  override val debuggersShortName: String
    get() = RiderDebuggerBundle.message("MsNetAttachDebugger.display.short.name")

  @NlsSafe
  override fun getItemDisplayText(project: Project, info: ProcessInfo, dataHolder: UserDataHolder): String {
    // Only Windows processes are shown with their .NET Framework runtimes; any other process shows just its name
    val processInfo = (info as? RiderRemoteProcessInfo)?.rdProcessInfo
                      ?: dataHolder.getUserData(CollectedProcessesAttachProviderBase.clrProcessesKey)?.get(info.pid)
    if (processInfo !is WindowsProcessInfo) return info.executableDisplayName
    return presentWindowsProcess<DesktopClrRuntime>(processInfo)
  }

  /**
   * Stored in lower case because tokens are lowercased before the lookup, so "EXEC" or
   * "--RuntimeConfig" are treated as markers too.
   */
  private val dotnetMarkers = setOf("--runtimeconfig", "exec")

  /**
   * Example, when no token is a dotnet CLI path: ["host", "exec", "App.DLL", "-v"] gives
   * always-allow, strict("exec"), strict("App.DLL"), always-allow. "App.DLL" is taken as the
   * marker's argument, not through the .dll branch.
   */
  override fun getRules(commandLine: List<String>): List<RiderStringMatchingRule> {
    val result = mutableListOf<RiderStringMatchingRule>()

    var i = 0
    while (i < commandLine.size) {
      val item = commandLine[i]
      // This check comes before the marker and extension checks, so a token that looks like a
      // dotnet CLI path is always strict, whatever else it matches.
      if (DotNetCoreRuntime.isPossiblyDotNetCliPath(item)) {
        result.add(RiderStringStrictMatchingRule(item))
      }
      else {
        val lowerCase = item.lowercase()
        if (dotnetMarkers.contains(lowerCase)) {
          // the marker and the argument following it must match exactly
          result.add(RiderStringStrictMatchingRule(item))

          // A marker at the end of the command line has no argument to pin, so only the marker's
          // own rule is added and the loop does not read past the end.
          if (i < commandLine.size - 1) {
            result.add(RiderStringStrictMatchingRule(commandLine[i + 1]))
            // Together with the increment at the loop's end, this skips the consumed argument so
            // it does not get a second rule.
            i++
          }
        }
        else if (item.endsWith(".dll", true) || item.endsWith(".exe", true)) {
          // assemblies and executables in the command line must match exactly
          result.add(RiderStringStrictMatchingRule(item))
        }
        else {
          // any other argument is accepted during matching
          result.add(RiderStringAlwaysAllowMatchingRule)
        }
      }

      i++
    }

    return result
  }
}
