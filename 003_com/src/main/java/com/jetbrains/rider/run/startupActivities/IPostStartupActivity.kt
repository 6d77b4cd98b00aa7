package com.jetbrains.rider.run.startupActivities

import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment

interface IPostStartupActivity {
  suspend fun run(environment: ExecutionEnvironment, processHandler: ProcessHandler)
}
