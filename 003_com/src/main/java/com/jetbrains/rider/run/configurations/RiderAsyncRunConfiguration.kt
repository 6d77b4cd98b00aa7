package com.jetbrains.rider.run.configurations

import com.intellij.execution.Executor
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.lifetime
import kotlinx.coroutines.runBlocking

abstract class RiderAsyncRunConfiguration(
    name: String,
    project: Project,
    factory: ConfigurationFactory,
    private val editorFactory: (Project) -> SettingsEditor<*>?,
    private val executorFactory: AsyncExecutorFactory
) : RunConfigurationBase<Any>(project, factory, name) {

    override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState? =
        runBlocking { getRunProfileStateAsync(executor, environment) }

    suspend fun getRunProfileStateAsync(executor: Executor, environment: ExecutionEnvironment): RunProfileState? =
        executorFactory.create(executor.id, environment, project.lifetime)

    @Suppress("UNCHECKED_CAST")
    override fun getConfigurationEditor(): SettingsEditor<out RunConfiguration> =
        editorFactory(project) as SettingsEditor<out RunConfiguration>
}
