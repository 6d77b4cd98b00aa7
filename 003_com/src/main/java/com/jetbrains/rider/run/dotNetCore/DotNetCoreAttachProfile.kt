/*
 * Describes attaching the debugger to a local process. It holds the chosen process and
 * architecture, names itself by pid and executable, and hands both to a
 * DotNetCoreAttachProfileState when execution asks for state.
 */
package com.jetbrains.rider.run.dotNetCore

import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.process.ProcessInfo
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.icons.AllIcons
import com.jetbrains.rider.debugger.IRiderDebuggable
import com.jetbrains.rider.debugger.RiderDebuggerBundle
import com.jetbrains.rider.model.debuggerHelper.PlatformArchitecture
import com.jetbrains.rider.run.IDotNetRunProfile
import com.jetbrains.rider.utils.parseExecutablePathFromCommandLine
import org.jetbrains.annotations.Nls
import kotlin.io.path.nameWithoutExtension
import javax.swing.Icon

@Suppress("SpellCheckingInspection")
class DotNetCoreAttachProfile(private val processInfo: ProcessInfo,
                              private val targetPlatform: PlatformArchitecture,
                              @Nls private val debuggerDisplayName: String = RiderDebuggerBundle.message("MsNetAttachProvider.display.name"))
  : IDotNetRunProfile, IRiderDebuggable {
  /**
   * Uses the file name, without its extension, of the path parsed from the process command line.
   * If no path can be parsed, it falls back to the executable display name.
   */
  private val executableName: String = parseExecutablePathFromCommandLine(processInfo.commandLine)?.nameWithoutExtension
                               ?: processInfo.executableDisplayName

  /**
   * Builds a new state on each call, passing the process, architecture and display name through
   * unchanged.
   */
  override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState =
    DotNetCoreAttachProfileState(processInfo, environment, targetPlatform, debuggerDisplayName)

  /**
   * For pid 4120 and executable name MyApp this gives "4120:MyApp".
   */
  override fun getName(): String = "${processInfo.pid}:$executableName"

  override fun getIcon(): Icon = AllIcons.Actions.StartDebugger
}
