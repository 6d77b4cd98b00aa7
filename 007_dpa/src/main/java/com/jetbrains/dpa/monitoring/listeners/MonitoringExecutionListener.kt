/*
 * Supplies the runner filter for .NET monitoring, reusing the base execution listener with the
 * same project and coroutine scope.
 */
package com.jetbrains.dpa.monitoring.listeners

import com.intellij.execution.runners.ProgramRunner
import com.intellij.openapi.project.Project
import com.jetbrains.rider.debugger.DotNetDebugRunner
import com.jetbrains.rider.debugger.DotNetProgramRunner
import com.jetbrains.rider.debugger.multiPlatform.mac.runners.MacDebugRunner
import com.jetbrains.rider.debugger.multiPlatform.mac.runners.MacProgramRunner
import com.jetbrains.rider.run.uwp.UwpProgramRunner
import kotlinx.coroutines.CoroutineScope

class MonitoringExecutionListener(project: Project, coroutineScope: CoroutineScope)
  : BasicMonitoringExecutionListener(project, coroutineScope) {
  override fun isRunnerAllowed(runner: ProgramRunner<*>): Boolean {
    // Accepts .NET run and debug runners, UWP runs, and the macOS run and debug runners. Every
    // other runner, including the C++ ones, yields false.
    return runner is DotNetProgramRunner || runner is DotNetDebugRunner
           || runner is UwpProgramRunner
           || runner is MacProgramRunner || runner is MacDebugRunner
  }
}
