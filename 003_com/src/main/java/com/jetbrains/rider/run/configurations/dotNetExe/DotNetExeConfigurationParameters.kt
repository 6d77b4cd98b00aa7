package com.jetbrains.rider.run.configurations.dotNetExe

import com.intellij.diagnostic.logging.LogConfigurationPanel
import com.intellij.execution.CantRunException
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.options.SettingsEditorGroup
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.run.RiderRunBundle
import com.jetbrains.rider.run.configurations.AsyncExecutorFactory
import com.jetbrains.rider.run.configurations.RunConfigurationHelper
import com.jetbrains.rider.run.configurations.RunnableProjectKinds
import com.jetbrains.rider.run.configurations.exe.ExeConfigurationParameters
import com.jetbrains.rider.run.configurations.exe.ProcessExecutionDetails
import com.jetbrains.rider.run.configurations.exe.PtyMode
import com.jetbrains.rider.run.configurations.tryCreateReSharperHostSelfDebugState
import com.jetbrains.rider.runtime.DotNetExecutable
import com.jetbrains.rider.runtime.DotNetRuntime
import com.jetbrains.rider.runtime.DotNetRuntimeType
import com.jetbrains.rider.runtime.RiderDotNetActiveRuntimeHost
import org.jdom.Element
import java.awt.Dimension

class DotNetExeConfigurationParameters(
    val project: Project,
    exePath: String,
    programParameters: String,
    workingDirectory: String,
    envs: Map<String, String>,
    isPassParentEnvs: Boolean,
    useExternalConsole: Boolean,
    /** Whether the arguments are passed as written, without re-quoting. */
    var executeAsIs: Boolean,
    /** The assembly to debug when it is not the executable itself (a host that loads it). */
    var assemblyToDebug: String?,
    var runtimeArguments: String,
    var runtimeType: DotNetRuntimeType?,
    var autoAttachToChildren: Boolean = false,
    envFilePaths: List<String> = emptyList(),
    redirectInputPath: String? = null,
    ptyMode: PtyMode = PtyMode.Auto,
    var mixedModeDebugging: Boolean = false,
) : ExeConfigurationParameters(exePath, programParameters, workingDirectory, envs.toMutableMap(), isPassParentEnvs, useExternalConsole, envFilePaths,
                                redirectInputPath, ptyMode) {

    override fun validate() {
        if (exePath.isBlank()) throw RuntimeConfigurationError(RiderRunBundle.message("dialog.message.invalid.exe.path", exePath))
        super.validate()
    }

    val useMonoRuntime: Boolean get() = runtimeType == com.jetbrains.rider.runtime.mono.MonoRuntimeType

    fun validate(host: RiderDotNetActiveRuntimeHost) {
        validate()
        if (runtimeType == com.jetbrains.rider.runtime.dotNetCore.DotNetCoreRuntimeType && host.dotNetCoreRuntime.value == null)
            throw RuntimeConfigurationError(".NET runtime is not found")
    }

    @Deprecated("Use the suspending variant")
    override fun toDotNetExecutable(): DotNetExecutable =
        DotNetExecutable(exePath, null, workingDirectory, programParameters, executeAsIs, useExternalConsole, envs, isPassParentEnvs,
                         { _, _, _ -> }, null, runtimeArguments, false, runtimeType)

    override fun readExternal(element: Element) {
        super.readExternal(element)
        executeAsIs = element.getAttributeValue(EXE_AS_IS)?.toBoolean() ?: false
        assemblyToDebug = element.getAttributeValue(ASSEMBLY_TO_DEBUG)?.ifEmpty { null }
        runtimeArguments = element.getAttributeValue(RUNTIME_ARGUMENTS) ?: ""
        runtimeType = element.getAttributeValue(RUNTIME_TYPE).let { DotNetRuntimeType.deserialize(it) }
        autoAttachToChildren = element.getAttributeValue(AUTO_ATTACH_CHILDREN)?.toBoolean() ?: false
        mixedModeDebugging = element.getAttributeValue(MIXED_MODE_DEBUG)?.toBoolean() ?: false
    }

    override fun writeExternal(element: Element) {
        super.writeExternal(element)
        element.setAttribute(EXE_AS_IS, executeAsIs.toString())
        element.setAttribute(ASSEMBLY_TO_DEBUG, assemblyToDebug ?: "")
        element.setAttribute(RUNTIME_ARGUMENTS, runtimeArguments)
        runtimeType?.let { element.setAttribute(RUNTIME_TYPE, it.id) }
        element.setAttribute(AUTO_ATTACH_CHILDREN, autoAttachToChildren.toString())
        element.setAttribute(MIXED_MODE_DEBUG, mixedModeDebugging.toString())
    }

    override fun copy(): DotNetExeConfigurationParameters =
        DotNetExeConfigurationParameters(project, exePath, programParameters, workingDirectory, RunConfigurationHelper.copyEnvs(envs),
                                         isPassParentEnvs, useExternalConsole, executeAsIs, assemblyToDebug, runtimeArguments, runtimeType,
                                         autoAttachToChildren, envFilePaths.toList(), redirectInputPath, ptyMode, mixedModeDebugging)

    companion object {
        private const val EXE_AS_IS = "EXE_AS_IS"
        private const val ASSEMBLY_TO_DEBUG = "ASSEMBLY_TO_DEBUG"
        private const val RUNTIME_ARGUMENTS = "RUNTIME_ARGUMENTS"
        private const val RUNTIME_TYPE = "RUNTIME_TYPE"
        private const val AUTO_ATTACH_CHILDREN = "AUTO_ATTACH_CHILDREN"
        private const val MIXED_MODE_DEBUG = "MIXED_MODE_DEBUG"
    }
}

class DotNetExeExecutorFactory(private val parameters: DotNetExeConfigurationParameters) : AsyncExecutorFactory {
    override suspend fun create(executorId: String, environment: ExecutionEnvironment, lifetime: Lifetime): RunProfileState {
        val executable = parameters.toDotNetExecutableSuspending(ProcessExecutionDetails.fromEnvironment(environment))
        val runtime = DotNetRuntime.detectRuntimeForProjectOrThrow(environment.project, RunnableProjectKinds.DotNetCore,
                                                                   RiderDotNetActiveRuntimeHost.getInstance(environment.project),
                                                                   parameters.runtimeType, executable.exePath, null)
        return when (executorId) {
            DefaultRunExecutor.EXECUTOR_ID -> runtime.createRunState(executable, environment)
            DefaultDebugExecutor.EXECUTOR_ID ->
                tryCreateReSharperHostSelfDebugState(environment, executable, runtime) ?: runtime.createDebugState(executable, environment)
            else -> DotNetExeConfigurationExtension.EP_NAME.getExtensions(environment.project).firstOrNull { it.canExecute(executorId) }
                      ?.executor(parameters, environment)
                    ?: throw CantRunException(RiderRunBundle.message("dialog.message.unsupported.executor.error", executorId))
        }
    }
}

/** Runs an executable configuration under an executor other than Run and Debug (a profiler, for example). */
interface DotNetExeConfigurationExtension {
    fun canExecute(executorId: String): Boolean
    suspend fun executor(parameters: ExeConfigurationParameters, environment: ExecutionEnvironment): RunProfileState

    companion object {
        val EP_NAME: ExtensionPointName<DotNetExeConfigurationExtension> =
            ExtensionPointName.create("com.intellij.rider.run.configurations.dotNetExe.dotNetExeConfigurationExtension")
    }
}

class DotNetExeSettingsEditorGroup(project: Project) : SettingsEditorGroup<DotNetExeConfiguration>() {
    init {
        addEditor(RiderRunBundle.message("run-configuration-editor.groups.main.title"), DotNetExeConfigurationEditor(project))
        val logs = LogConfigurationPanel<DotNetExeConfiguration>()
        logs.component.preferredSize = Dimension(-1, 300)
        addEditor(RiderRunBundle.message("run-configuration-editor.groups.logs.title"), logs)
    }
}
