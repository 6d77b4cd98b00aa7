/*
 * Helpers for running C++ launch parameters. One resolves macro names to project property values
 * through the backend model. The other builds an executable run profile state, optionally forcing
 * console execution.
 */
package com.jetbrains.rider.cpp.run.configurations

import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.cpp.run.configurations.rdjson.TerminalInteractionBehavior
import com.jetbrains.rider.model.GetProjectPropertiesArgs
import com.jetbrains.rider.model.RunnableProjectsModel
import com.jetbrains.rider.run.configurations.exe.ExeConfigurationParameters
import com.jetbrains.rider.run.configurations.exe.ExeExecutorFactory
import com.jetbrains.rider.run.environment.ExecutableType

suspend fun evaluateMacros(projectsModel: RunnableProjectsModel,
                           lifetime: Lifetime,
                           projectFilePath: String,
                           macros: Set<String>): Map<String, String> {

    // The macro set becomes the list of requested property names, and the second argument is
    // passed as null.
    val properties = projectsModel
        .getProjectProperties
        .startSuspending(lifetime, GetProjectPropertiesArgs(projectFilePath, null, macros.toList()))

    // If the backend returns the same property name twice, associate keeps the last value.
    return properties.associate {
        it.propertyName to it.propertyValue
    }
}

suspend fun createRunProfileStateFromParameters(exeParameters: ExeConfigurationParameters,
                                                executorId: String,
                                                environment: ExecutionEnvironment,
                                                lifetime: Lifetime,
                                                terminalInteractionBehavior: TerminalInteractionBehavior): RunProfileState {
    // AutoDetect leaves the choice of executable type to the base factory. ForceConsole overrides
    // it so the program is always treated as a console executable.
    val exeExecutorFactory = when (terminalInteractionBehavior) {
        TerminalInteractionBehavior.AutoDetect -> ExeExecutorFactory(exeParameters)
        TerminalInteractionBehavior.ForceConsole -> object : ExeExecutorFactory(exeParameters) {
            override suspend fun determineExecutableType(actualParameters: ExeConfigurationParameters): ExecutableType {
                return ExecutableType.Console
            }
        }
    }
    // The chosen factory receives the same executor id, environment and lifetime that the caller
    // got.
    return exeExecutorFactory.create(executorId, environment, lifetime)
}
