/*
 * Runs an executable directly. getRunCommandLine starts from an empty console command line shaped
 * by the external-console flag, the executable type and the PTY choice, then adds environment,
 * parent-environment policy, path, working directory and arguments. checkBeforeExecution validates
 * the parameters before launch.
 */
package com.jetbrains.rider.run.configurations.exe

import com.intellij.execution.CantRunException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.GeneralCommandLine.ParentEnvironmentType
import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.execution.runners.ExecutionEnvironment
import com.jetbrains.rider.run.ICheckableRunProfileState
import com.jetbrains.rider.run.createEmptyConsoleCommandLine
import com.jetbrains.rider.run.environment.ExecutableType
import com.jetbrains.rider.shared.run.withRawParameters

class ExeRunProfileState(
    private val parameters: ExeConfigurationParameters,
    private val executableType: ExecutableType,
    private val environment: ExecutionEnvironment
) : CommandLineRunProfileState(environment),
    ICheckableRunProfileState {

    override fun getUseExternalConsole() = parameters.useExternalConsole

    override fun getRunCommandLine(): GeneralCommandLine {
        val executionDetails = ProcessExecutionDetails.fromEnvironment(environment)
        return createEmptyConsoleCommandLine(parameters.useExternalConsole, executableType, parameters.shouldUsePty(executionDetails))
            .withEnvironment(parameters.envs)
            .withParentEnvironmentType(if (parameters.isPassParentEnvs) ParentEnvironmentType.CONSOLE else ParentEnvironmentType.NONE)
            .withExePath(parameters.exePath)
            .withWorkDirectory(parameters.workingDirectory)
            .withRawParameters(parameters.programParameters)
    }

    override suspend fun checkBeforeExecution() {
        try {
            parameters.validate()
        } catch (e: RuntimeConfigurationError) {
            // Rethrown so that a configuration error aborts the run with the same message.
            throw CantRunException(e.message)
        }
    }
}
