package com.jetbrains.rider.run.configurations.exe

import com.intellij.execution.CantRunException
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.util.execution.ParametersListUtil
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.RunnableProject
import com.jetbrains.rider.run.RiderRunBundle
import com.jetbrains.rider.run.configurations.AsyncExecutorFactory
import com.jetbrains.rider.run.configurations.dotNetExe.DotNetExeConfigurationExtension
import com.jetbrains.rider.run.configurations.tryCreateReSharperHostSelfDebugState
import com.jetbrains.rider.run.environment.ExecutableFileUtil
import com.jetbrains.rider.run.environment.ExecutableType
import java.nio.file.Paths

/**
 * Creates run profile states for an executable.
 * If the executable belongs to a runnable project, that project's default arguments,
 * working directory and environment variables are used.
 */
open class ExeExecutorFactory(private val exeParameters: ExeConfigurationParameters) : AsyncExecutorFactory {
    override suspend fun create(
        executorId: String,
        environment: ExecutionEnvironment,
        lifetime: Lifetime
    ): RunProfileState {
        // If a runnable project matches exePath, its arguments, working directory and environment
        // replace the configured ones; otherwise the user's parameters are used unchanged.
        val actualParameters = ExeConfigurationType.tryGetExecutableRunnableProject(environment.project, exeParameters.exePath)?.fromRunnableProject()
                ?: exeParameters
        val executableType = determineExecutableType(actualParameters)
        val executionDetails = ProcessExecutionDetails.fromEnvironment(environment)
        when (executorId) {
            DefaultRunExecutor.EXECUTOR_ID -> {
                return ExeRunProfileState(actualParameters, executableType, environment)
            }
            DefaultDebugExecutor.EXECUTOR_ID -> {
                // Debugging needs the parameters turned into a .NET executable, using the
                // execution details read from the environment.
                val executable = actualParameters.toDotNetExecutableSuspending(executionDetails)
                // A null result means no self-debug state applies, so the regular exe debug state
                // is used instead.
                return tryCreateReSharperHostSelfDebugState(environment, executable, null)
                    ?: ExeDebugProfileState(actualParameters, environment)
            }
            else -> {
                // The first extension whose canExecute accepts the id wins, so the order of the
                // extension list decides between overlapping extensions.
                for (extension in DotNetExeConfigurationExtension.EP_NAME.getExtensions(environment.project)) {
                    if (extension.canExecute(executorId)) {
                        return extension.executor(actualParameters, environment)
                    }
                }
                // This is reached only when no extension claims the executor id.
                throw CantRunException(RiderRunBundle.message("dialog.message.unsupported.executor.error", executorId))
            }
        }
    }

    /**
     * Open so that subclasses can supply the type some other way than ExecutableFileUtil.readType.
     */
    protected open suspend fun determineExecutableType(actualParameters: ExeConfigurationParameters): ExecutableType {
        val exePath = Paths.get(actualParameters.exePath)
        return ExecutableFileUtil.readType(exePath)
    }

    private fun RunnableProject.fromRunnableProject(): ExeConfigurationParameters {
        // single() throws if the project has no outputs or more than one.
        val projectOutput = projectOutputs.single()
        // Only arguments, working directory and environment variables come from the project; exe
        // path, console, env-file, input redirection and PTY settings stay as the user configured
        // them. Default arguments are joined into one command-line string.
        return ExeConfigurationParameters(
            exeParameters.exePath,
            ParametersListUtil.join(projectOutput.defaultArguments),
            projectOutput.workingDirectory,
            environmentVariables.map { it.key to it.value }.toMap().toMutableMap(),
            exeParameters.isPassParentEnvs,
            exeParameters.useExternalConsole,
            exeParameters.envFilePaths,
            exeParameters.redirectInputPath,
            exeParameters.ptyMode
        )
    }
}
