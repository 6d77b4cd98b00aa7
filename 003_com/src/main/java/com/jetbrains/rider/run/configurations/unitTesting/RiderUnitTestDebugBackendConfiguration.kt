/*
 * Builds the debug launch state for one unit-test debugger session that the backend asks for. The
 * init block turns the session's start descriptor into a fixed set of exe launch parameters.
 * getState then picks a path from that descriptor. Native sessions get a plain exe debug state.
 * Every other session gets a .NET Core or classic-runtime debug state, wrapped so the session
 * model gets the process output and its termination.
 */
package com.jetbrains.rider.run.configurations.unitTesting

import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.RdCppUnitTestDebuggerSessionStartDescriptor
import com.jetbrains.rider.model.RdUnitTestDebuggerSessionBase
import com.jetbrains.rider.run.configurations.dotNetExe.DotNetExeConfigurationParameters
import com.jetbrains.rider.run.configurations.exe.ExeDebugProfileState
import com.jetbrains.rider.run.configurations.exe.ProcessExecutionDetails
import com.jetbrains.rider.runtime.RiderDotNetActiveRuntimeHost
import com.jetbrains.rider.runtime.RuntimeDetectionResult
import com.jetbrains.rider.runtime.mono.MonoRuntimeType

class RiderUnitTestDebugBackendConfiguration(project: Project,
                                             private val debuggerSessionModel: RdUnitTestDebuggerSessionBase,
                                             private val lifetime: Lifetime,
                                             private val riderDotNetActiveRuntimeHost: RiderDotNetActiveRuntimeHost) {

    /**
     * Set only once, in init, from the session start descriptor, and shared by every getState
     * call.
     */
    private val parameters: DotNetExeConfigurationParameters

    fun isNative(): Boolean {
        return debuggerSessionModel.sessionStartDescriptor is RdCppUnitTestDebuggerSessionStartDescriptor
    }

    init {
        // A null runtimeArguments becomes an empty string. MonoRuntimeType is passed only when the
        // descriptor sets preferMono, and null otherwise.
        parameters = DotNetExeConfigurationParameters(project,
                debuggerSessionModel.sessionStartDescriptor.executablePath,
                debuggerSessionModel.sessionStartDescriptor.commandLineArgs,
                debuggerSessionModel.sessionStartDescriptor.workingDirPath,
                debuggerSessionModel.sessionStartDescriptor.environmentVariables.associate { it.key to it.value },
                true,
                false,
                debuggerSessionModel.sessionStartDescriptor.executeAsIs,
                debuggerSessionModel.sessionStartDescriptor.assemblyToDebug,
                debuggerSessionModel.sessionStartDescriptor.runtimeArguments ?: "",
                if (debuggerSessionModel.sessionStartDescriptor.preferMono) MonoRuntimeType else null)
    }

    suspend fun getState(environment: ExecutionEnvironment): RunProfileState? {
        // A native session returns here unwrapped, so none of the output forwarding or termination
        // wiring in RiderUnitTestDebugPseudoState applies to it.
        return if (debuggerSessionModel.sessionStartDescriptor.isNative) ExeDebugProfileState(parameters,
                                                                                                environment)
        else {
            val details = ProcessExecutionDetails.getDefault()
            // This runtime lookup depends on parameters.useMonoRuntime. It runs on both branches,
            // but only the classic branch uses it.
            val currentClassicNetRuntime = riderDotNetActiveRuntimeHost.getCurrentClassicNetRuntime(parameters.useMonoRuntime)
            val workerRuntime = riderDotNetActiveRuntimeHost.dotNetCoreRuntime.value

            val state = if (debuggerSessionModel.sessionStartDescriptor.isCoreClr) {
                // A CoreClr session fails with the cant-run-.NET-Core result when the host has
                // detected no .NET Core runtime.
                if (workerRuntime == null) throw RuntimeDetectionResult.cantRunNetCore()
                val dotNetExeAppParameters = parameters.toDotNetExecutableSuspending(details)
                workerRuntime.createDebugState(dotNetExeAppParameters, environment)
            }
            else {
                // runtimeOrThrow throws if no classic runtime was resolved, so no state is built.
                val runtime = currentClassicNetRuntime.runtimeOrThrow
                val dotNetExeAppParameters = parameters.toDotNetExecutableSuspending(details)
                runtime.createDebugState(dotNetExeAppParameters, environment)
            }

            // The wrapper shares this object's lifetime, which limits both output forwarding and
            // process teardown.
            RiderUnitTestDebugPseudoState(state, debuggerSessionModel, lifetime)
        }
    }
}
