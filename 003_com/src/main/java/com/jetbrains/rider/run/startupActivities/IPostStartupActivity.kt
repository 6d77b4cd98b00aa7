package com.jetbrains.rider.run.startupActivities

import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment

/** Something a run does once its process has started (for example, opening a browser). */
interface IPostStartupActivity {
  suspend fun run(environment: ExecutionEnvironment, processHandler: ProcessHandler)
}
