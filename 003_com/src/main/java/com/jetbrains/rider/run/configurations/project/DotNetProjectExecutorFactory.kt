/*
 * Turns a .NET project run configuration into a RunProfileState for the requested executor. Native
 * projects go straight to the exe executor factory. For other projects, create finds the single
 * runnable project in the loaded solution that matches the configured path and builds its
 * executable, either through the first executor extension that accepts it or from the parameters.
 * It then detects the executable type and, when debugging with auto-attach, adds a diagnostic port
 * variable. getProfileState picks a runtime and dispatches on the executor id, throwing
 * CantRunException when nothing handles it.
 */
package com.jetbrains.rider.run.configurations.project

import com.intellij.execution.CantRunException
import com.intellij.execution.configurations.ConfigurationTypeUtil
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.RunnableProjectKind
import com.jetbrains.rider.model.getRunnableProjectsModel
import com.jetbrains.rider.projectView.getSolution
import com.jetbrains.rider.run.RiderRunBundle
import com.jetbrains.rider.run.startAutoAttachSession
import com.jetbrains.rider.run.configurations.AsyncExecutorFactory
import com.jetbrains.rider.run.configurations.RiderConfigurationExecutorExtension
import com.jetbrains.rider.run.configurations.RuntimeHotReloadRunConfigurationInfo
import com.jetbrains.rider.run.configurations.exe.ExeExecutorFactory
import com.jetbrains.rider.run.configurations.exe.ProcessExecutionDetails
import com.jetbrains.rider.run.configurations.tryCreateReSharperHostSelfDebugState
import com.jetbrains.rider.run.environment.withDetectedExecutableType
import com.jetbrains.rider.runtime.DotNetExecutable
import com.jetbrains.rider.runtime.DotNetRuntime
import com.jetbrains.rider.runtime.RiderDotNetActiveRuntimeHost

private val logger = com.intellij.openapi.diagnostic.Logger.getInstance(DotNetProjectExecutorFactory::class.java)

class DotNetProjectExecutorFactory(private val project: Project, private val parameters: DotNetProjectConfigurationParameters) : AsyncExecutorFactory {

  // Looked up once per factory and used to keep only runnable projects whose kind this
  // configuration type accepts.
  private val configurationType = ConfigurationTypeUtil.findConfigurationType(DotNetProjectConfigurationType::class.java)

  companion object {
    public fun getProfileState(projectKind: RunnableProjectKind, dotNetExecutable: DotNetExecutable, executorId: String, environment: ExecutionEnvironment): RunProfileState {
      // The runtime is chosen from the project kind, the project's active runtime host and the
      // executable's runtime type, exe path and target framework.
      val runtime = DotNetRuntime.detectRuntimeForProjectOrThrow(environment.project, projectKind,
                                                                 RiderDotNetActiveRuntimeHost.getInstance(environment.project),
                                                                 dotNetExecutable.runtimeType, dotNetExecutable.exePath,
                                                                 dotNetExecutable.projectTfm)
      logger.info("Configuration will be executed on " + runtime::class.java.name)
      when (executorId) {
        DefaultRunExecutor.EXECUTOR_ID -> return runtime.createRunState(dotNetExecutable, environment)
        DefaultDebugExecutor.EXECUTOR_ID -> {
          return tryCreateReSharperHostSelfDebugState(environment, dotNetExecutable, runtime) ?: runtime.createDebugState(dotNetExecutable, environment)
        }
        else -> {
          // Any other executor id is offered to the extensions in their returned order, and the
          // first whose canExecute accepts it builds the state; if none does, control falls
          // through to the exception below.
          for (extension in DotNetProjectConfigurationExtension.EP_NAME.getExtensions(environment.project)) {
            if (extension.canExecute(executorId)) {
              return extension.executor(dotNetExecutable, environment, projectKind)
            }
          }
        }
      }
      throw CantRunException(RiderRunBundle.message("dialog.message.unsupported.executor.error", executorId))
    }
  }

  override suspend fun create(executorId: String, environment: ExecutionEnvironment, lifetime: Lifetime): RunProfileState? {
    val projectKind = parameters.projectKind
    logger.info("project kind is $projectKind")

    // Native projects skip the solution lookup entirely and run through the exe factory with exe
    // parameters derived from this configuration.
    if (parameters.isNative) {
      val executorFactory = ExeExecutorFactory(parameters.actualExeConfigurationParameters)
      return executorFactory.create(executorId, environment, lifetime)
    }

    // valueOrNull is null until the runnable projects model has produced a value, and that case is
    // reported as the solution still loading.
    val projects = project.getSolution().getRunnableProjectsModel().projects.valueOrNull
                   ?: throw CantRunException(DotNetProjectConfigurationParameters.SOLUTION_IS_LOADING)
    // singleOrNull fails both when no project matches and when several applicable projects share
    // the path, and both cases raise the same not-specified error.
    val runnableProject = projects.filter { project -> configurationType.isApplicable(project.kind) && project.projectFilePath == parameters.projectFilePath }
                            .singleOrNull() ?: throw CantRunException(DotNetProjectConfigurationParameters.PROJECT_NOT_SPECIFIED)

    val projectOutput = parameters.tryGetProjectOutput(runnableProject)
    // Bundles the executor, project, framework and chosen output so executor extensions can decide
    // in getDotNetExecutable whether to take over.
    val hotReloadRunInfo = RuntimeHotReloadRunConfigurationInfo(executorId, project, runnableProject, parameters.actualTfm, projectOutput)
    val executable = getDotNetExecutable(lifetime, hotReloadRunInfo, environment)

    var executableWithDetectedRuntime = executable.withDetectedExecutableType()

    // Points the runtime's diagnostic ports at the auto-attach session so child processes can be attached to
    if (executorId == DefaultDebugExecutor.EXECUTOR_ID && parameters.autoAttachToChildren) {
      val serverResult = startAutoAttachSession(project, lifetime)
      // Adding the pair builds a new map and copy builds a new executable, so the original is
      // untouched, and any existing DOTNET_DiagnosticPorts entry is replaced.
      executableWithDetectedRuntime = executableWithDetectedRuntime.copy(environmentVariables = executableWithDetectedRuntime.environmentVariables + ("DOTNET_DiagnosticPorts" to serverResult.connectionAddress))
    }
    return getProfileState(projectKind, executableWithDetectedRuntime, executorId, environment)
  }

  // forEach is inline, so the return inside it leaves this method with the first accepting
  // extension's executable. Only when no extension accepts does the executable come from the
  // parameters and the environment's process details.
  private suspend fun getDotNetExecutable(lifetime: Lifetime, hotReloadRunInfo: RuntimeHotReloadRunConfigurationInfo, environment: ExecutionEnvironment): DotNetExecutable {
    RiderConfigurationExecutorExtension.EP_NAME.getExtensions(project).forEach { extension ->
      if (extension.canExecute(lifetime, hotReloadRunInfo))
        return extension.executor(project, environment, parameters, hotReloadRunInfo)
    }
    val processExecutionDetails = ProcessExecutionDetails.fromEnvironment(environment)
    return parameters.toDotNetExecutableSuspending(processExecutionDetails)
  }
}
