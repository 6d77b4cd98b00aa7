/*
 * Supplies the runner filter for C++ monitoring on top of the shared base execution listener.
 * isRunnerAllowed is true only for the Rider C++ run and debug runners.
 */
package com.jetbrains.dpa.monitoring.listeners

import com.intellij.execution.runners.ProgramRunner
import com.intellij.openapi.project.Project
import com.jetbrains.rider.cpp.debugger.RiderCppDebugRunner
import com.jetbrains.rider.cpp.run.RiderCppRunner
import kotlinx.coroutines.CoroutineScope

class MonitoringCppRunExecutionListener(project: Project, coroutineScope: CoroutineScope) :
  BasicMonitoringExecutionListener(project, coroutineScope) {
  override fun isRunnerAllowed(runner: ProgramRunner<*>): Boolean {
    return runner is RiderCppRunner || runner is RiderCppDebugRunner
  }
}
