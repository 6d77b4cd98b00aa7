/*
 * Builds the command line that starts the configured executable and checks the parameters before
 * launch. `getRunCommandLine` starts from an empty console command line, using the external
 * console and pty settings. It then adds the environment, exe path, working directory and raw
 * program parameters.
 */
package com.jetbrains.rider.run.configurations.exe

import com.intellij.execution.CantRunException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.execution.runners.ExecutionEnvironment
import com.jetbrains.rider.run.ICheckableRunProfileState
import com.jetbrains.rider.run.createEmptyConsoleCommandLine
import com.jetbrains.rider.shared.run.withRawParameters

class ExeDebugProfileState(private val parameters: ExeConfigurationParameters,
                           private val environment: ExecutionEnvironment) : CommandLineRunProfileState(environment), ICheckableRunProfileState {

    override fun getUseExternalConsole() = parameters.useExternalConsole

    override fun getRunCommandLine() =
        createEmptyConsoleCommandLine(
            parameters.useExternalConsole,
            usePty = parameters.shouldUsePty(ProcessExecutionDetails.fromEnvironment(environment))
        )
            .withEnvironment(parameters.envs)
            .withParentEnvironmentType(if (parameters.isPassParentEnvs) GeneralCommandLine.ParentEnvironmentType.CONSOLE else GeneralCommandLine.ParentEnvironmentType.NONE)
            .withExePath(parameters.exePath)
            .withWorkDirectory(parameters.workingDirectory)
            .withRawParameters(parameters.programParameters)

    @Suppress("UnstableApiUsage")
    override suspend fun checkBeforeExecution() {
        try {
            parameters.validate()
        }
        catch (e: RuntimeConfigurationError) {
            throw CantRunException(e.message)
        }
    }
}
