package com.jetbrains.rider.run.configurations.unity

import com.intellij.execution.CantRunException
import com.intellij.execution.Executor
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.jetbrains.rider.debugger.IRiderDebuggable

/**
 * Attaches the debugger to a Unity Editor or player at [address]:[port]. When the Editor's process
 * is known, [unityEditorPid] names it, so tools that follow the run (profilers, mixed-mode
 * debugging) can find the process. The attach itself is supplied by the Unity support plugin; on
 * its own this configuration cannot start.
 */
open class UnityAttachRunConfiguration(
    project: Project,
    factory: ConfigurationFactory,
    name: String,
    var address: String = "127.0.0.1",
    var port: Int = 56000,
    var unityEditorPid: Int? = null,
) : RunConfigurationBase<Any>(project, factory, name), IRiderDebuggable {

    override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState? =
        throw CantRunException("Attaching to Unity at $address:$port needs the Unity support plugin")

    override fun getConfigurationEditor(): SettingsEditor<out com.intellij.execution.configurations.RunConfiguration> =
        throw UnsupportedOperationException("Unity attach configurations are edited by the Unity support plugin")
}
