/*
 * Supplies the native-executable configuration type with its id and a template whose text settings
 * start blank, with an empty environment map and PtyMode.Auto.
 */
package com.jetbrains.rider.run.configurations.exe

import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.ConfigurationType
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.project.Project

class ExeConfigurationFactory(type: ConfigurationType) : ConfigurationFactory(type) {
  override fun getId(): String {
    return "Native Executable"
  }

  /**
   * Singleton by default: a new launch replaces a running one rather than running beside it.
   */
  override fun isConfigurationSingletonByDefault(): Boolean {
    return true
  }

  override fun createTemplateConfiguration(project: Project): RunConfiguration {
    return ExeConfiguration("Executable", project, this,
                            ExeConfigurationParameters("", "", "", HashMap(), true, false, emptyList(), null, PtyMode.Auto))
  }

  override fun isEditableInDumbMode(): Boolean {
    return true
  }
}
