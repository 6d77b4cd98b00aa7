package com.jetbrains.rider.run.configurations.publishing.base

import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.ConfigurationTypeBase
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.Executor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import java.util.UUID
import javax.swing.Icon

abstract class PublishRunConfigurationSettingsBase {
    var uuid: UUID? = null
}

class PublishRunConfiguration<T : PublishRunConfigurationSettingsBase>(
    name: String,
    project: Project,
    factory: ConfigurationFactory,
    val settings: T,
    private val typeBase: PublishRunConfigurationTypeBase<T>,
) : RunConfigurationBase<T>(project, factory, name) {
    override fun getConfigurationEditor(): SettingsEditor<out RunConfiguration> = typeBase.createEditor(this)
    override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState? = typeBase.createState(this, environment)
}

abstract class PublishRunConfigurationTypeBase<T : PublishRunConfigurationSettingsBase>(id: String, displayName: String, description: String, icon: Icon?)
    : ConfigurationTypeBase(id, displayName, description, icon) {

    interface ConfigurationListener<T : PublishRunConfigurationSettingsBase> {
        fun resetEditorFrom(configuration: PublishRunConfiguration<T>)
        fun applyEditorTo(configuration: PublishRunConfiguration<T>)
    }

    abstract fun createSettings(): T
    abstract fun createEditor(configuration: PublishRunConfiguration<T>): SettingsEditor<out RunConfiguration>
    abstract fun createState(configuration: PublishRunConfiguration<T>, environment: ExecutionEnvironment): RunProfileState?

    val factory: ConfigurationFactory = object : ConfigurationFactory(this) {
        override fun getId(): String = this@PublishRunConfigurationTypeBase.id
        override fun createTemplateConfiguration(project: Project): RunConfiguration =
            PublishRunConfiguration(displayName, project, this, createSettings(), this@PublishRunConfigurationTypeBase)
    }

    init {
        @Suppress("LeakingThis")
        addFactory(factory)
    }
}
