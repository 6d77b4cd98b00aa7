package com.jetbrains.rider.debugger.attach

import com.intellij.execution.Executor
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.ConfigurationTypeBase
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.icons.AllIcons
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project

/** The type of the run configurations made for one attach from the attach dialog (never saved, never edited). */
class RiderAttachConfigurationType : ConfigurationTypeBase("RiderAttachConfiguration", "Attach to Process", null, AllIcons.Actions.StartDebugger) {
    init {
        addFactory(Factory(this))
    }

    companion object {
        val FACTORY: ConfigurationFactory by lazy { RiderAttachConfigurationType().configurationFactories.single() }
    }

    private class Factory(type: RiderAttachConfigurationType) : ConfigurationFactory(type) {
        override fun createTemplateConfiguration(project: Project): RunConfiguration = RiderAttachConfiguration(project, this, "Attach")
    }
}

/** Runs the attach profile it is given: its state is that profile's state. */
class RiderAttachConfiguration(project: Project, factory: ConfigurationFactory, name: String)
    : RunConfigurationBase<Any>(project, factory, name) {
    var attachProfile: RunProfile? = null

    override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState? =
        attachProfile?.getState(executor, environment)

    override fun getName(): String = attachProfile?.name ?: super.getName()

    override fun getConfigurationEditor(): SettingsEditor<out RunConfiguration> =
        throw UnsupportedOperationException("An attach configuration has no editor")
}

/** The debug state of a process in a container (its class names the startup activity in statistics). */
abstract class RiderDockerProfileState : RunProfileState
