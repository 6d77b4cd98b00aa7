package com.jetbrains.rider.run.configurations

import com.intellij.execution.actions.ConfigurationContext
import com.intellij.execution.actions.LazyRunConfigurationProducer
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.ConfigurationType
import com.intellij.execution.configurations.ConfigurationTypeUtil
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiElement
import com.jetbrains.rider.model.RunnableProject
import com.jetbrains.rider.projectView.workspace.ProjectModelEntity
import com.jetbrains.rider.projectView.workspace.containingProjectEntity
import com.jetbrains.rider.projectView.workspace.getFile
import com.jetbrains.rider.projectView.workspace.getProjectModelEntities

fun ConfigurationContext.getSelectedProject(): ProjectModelEntity? =
    dataContext?.getProjectModelEntities()?.firstNotNullOfOrNull { it.containingProjectEntity() }

/**
 * Makes configurations of one type from the project selected in the solution view: the selected
 * project is matched by its file to a runnable project, which the subclass turns into settings.
 */
abstract class RiderProjectConfigurationProducerBase<T : RunConfiguration>(private val typeClass: Class<out ConfigurationType>) :
    LazyRunConfigurationProducer<T>() {

    override fun getConfigurationFactory(): ConfigurationFactory =
        ConfigurationTypeUtil.findConfigurationType(typeClass).configurationFactories.first()

    abstract fun trySetupConfigurationFromRunnableProject(runnableProject: RunnableProject, configuration: T,
                                                          selectedProjectEntity: ProjectModelEntity): Boolean

    override fun setupConfigurationFromContext(configuration: T, context: ConfigurationContext, sourceElement: Ref<PsiElement>): Boolean {
        val selected = context.getSelectedProject() ?: return false
        val path = selected.getFile()?.path ?: return false
        val projects = getRunnableProjectsModelIfAvailable(context.project)?.projects?.valueOrNull ?: return false
        val runnableProject = projects.firstOrNull { it.projectFilePath == path } ?: return false
        return trySetupConfigurationFromRunnableProject(runnableProject, configuration, selected)
    }
}
