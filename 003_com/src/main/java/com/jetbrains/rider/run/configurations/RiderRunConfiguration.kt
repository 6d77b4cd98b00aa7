package com.jetbrains.rider.run.configurations

import com.intellij.execution.Executor
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project

abstract class RiderRunConfiguration(
    name: String,
    project: Project,
    factory: ConfigurationFactory,
    private val editorFactory: (Project) -> SettingsEditor<*>?,
    private val executorFactory: IExecutorFactory
) : RunConfigurationBase<Any>(project, factory, name) {

    abstract val parameters: Any

    override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState? =
        executorFactory.create(executor.id, environment)

    @Suppress("UNCHECKED_CAST")
    override fun getConfigurationEditor(): SettingsEditor<out RunConfiguration> =
        editorFactory(project) as SettingsEditor<out RunConfiguration>
}
