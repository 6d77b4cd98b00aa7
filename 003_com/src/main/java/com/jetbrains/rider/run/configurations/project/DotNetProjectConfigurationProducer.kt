/*
 * Creates and recognizes run configurations for .NET projects chosen in the IDE. A configuration
 * matches the current context when the selected project's file path, normalized to forward
 * slashes, equals its stored project path. Setup from a runnable project copies the name, path and
 * kind, and takes the target framework, exe path, arguments and working directory from the
 * project's output only when it has exactly one.
 */
package com.jetbrains.rider.run.configurations.project

import com.intellij.execution.actions.ConfigurationContext
import com.intellij.openapi.util.io.FileUtil
import com.intellij.util.execution.ParametersListUtil
import com.jetbrains.rider.projectView.workspace.ProjectModelEntity
import com.jetbrains.rider.projectView.workspace.getFile
import com.jetbrains.rider.run.configurations.RiderProjectConfigurationProducerBase
import com.jetbrains.rider.run.configurations.getSelectedProject
import com.jetbrains.rider.model.RunnableProject

class DotNetProjectConfigurationProducer :RiderProjectConfigurationProducerBase<DotNetProjectConfiguration>(DotNetProjectConfigurationType::class.java) {
  override fun isConfigurationFromContext(configurationConfiguration: DotNetProjectConfiguration, context: ConfigurationContext): Boolean {
    val selectedProject = context.getSelectedProject() ?: return false
    // A selected project with no file is compared as an empty string, so it matches only a
    // configuration whose stored path is also empty.
    return FileUtil.toSystemIndependentName(selectedProject.getFile()?.path?:"") == configurationConfiguration.parameters.projectFilePath
  }

  override fun trySetupConfigurationFromRunnableProject(runnableProject: RunnableProject, configuration: DotNetProjectConfiguration, selectedProjectEntity: ProjectModelEntity):Boolean {
    if (!DotNetProjectConfigurationType.isTypeApplicable(runnableProject.kind) || runnableProject.isNative)
      return false
    // singleOrNull gives null for zero or several outputs, and then the framework, exe path,
    // arguments and working directory below all become empty strings.
    val defaultProps = runnableProject.projectOutputs.singleOrNull()
    configuration.name = runnableProject.fullName
    configuration.parameters.projectFilePath = runnableProject.projectFilePath
    configuration.parameters.projectKind = runnableProject.kind
    configuration.parameters.projectTfm = defaultProps?.tfm?.presentableName ?: ""
    configuration.parameters.exePath = defaultProps?.exePath ?: ""
    // The default arguments are joined into one command-line string, and a project without a
    // single output gets an empty string.
    configuration.parameters.programParameters = ParametersListUtil.join(defaultProps?.defaultArguments ?: emptyList())
    configuration.parameters.workingDirectory = defaultProps?.workingDirectory?:""
    return true
  }
}
