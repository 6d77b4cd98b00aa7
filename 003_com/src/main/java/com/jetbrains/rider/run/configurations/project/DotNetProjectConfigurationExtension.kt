package com.jetbrains.rider.run.configurations.project

import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rider.model.RunnableProjectKind
import com.jetbrains.rider.runtime.DotNetExecutable

/** Runs a ".NET Project" configuration under an executor other than Run and Debug (a profiler, for example). */
interface DotNetProjectConfigurationExtension {
  fun canExecute(executorId: String): Boolean
  fun executor(executable: DotNetExecutable, environment: ExecutionEnvironment, projectKind: RunnableProjectKind): RunProfileState

  companion object {
    val EP_NAME: ExtensionPointName<DotNetProjectConfigurationExtension> =
      ExtensionPointName.create("com.intellij.rider.run.configurations.project.dotNetProjectConfigurationExtension")
  }
}

