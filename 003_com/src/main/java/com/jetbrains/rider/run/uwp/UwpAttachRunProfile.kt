/*
 * Describes a debugger attach to an already running UWP process. It holds the process, its CPU
 * kind, an optional thread id to resume and the debugger's display name, and getState passes all
 * of them to UwpAttachRunProfileState.
 */
package com.jetbrains.rider.run.uwp

import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.process.ProcessInfo
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.icons.AllIcons
import com.jetbrains.rider.CPUKind
import com.jetbrains.rider.debugger.IRiderDebuggable
import com.jetbrains.rider.debugger.RiderDebuggerBundle
import com.jetbrains.rider.run.IDotNetRunProfile
import org.jetbrains.annotations.Nls

import javax.swing.Icon

class UwpAttachRunProfile(private val processInfo: ProcessInfo,
                          private val platform: CPUKind,
                          private val threadIdToResume: Int? = null,
                          @Nls private val debuggerDisplayName: String =
                            RiderDebuggerBundle.message("MsNetUwpAttachDebugger.display.name")) : IDotNetRunProfile, IRiderDebuggable {

  override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState {
    return UwpAttachRunProfileState(processInfo, platform, threadIdToResume, environment, debuggerDisplayName)
  }

    override fun getName(): String {
        // Joins pid and executable display name with a colon: pid 4120 and "App.exe" give
        // "4120:App.exe".
        return "${processInfo.pid}:${processInfo.executableDisplayName}"
    }

    override fun getIcon(): Icon {
        return AllIcons.Actions.StartDebugger
    }
}
