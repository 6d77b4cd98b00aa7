/*
 * Run configuration for a Mac application that hands all of its real work to one
 * MacRunConfigurationParameters object. Validation, XML persistence, the project path and the
 * target framework are all forwarded to it. The same object also feeds the executor factory given
 * to the base class. Cloning builds a new configuration around a copy of the parameters, then
 * carries over base options and copyable user data.
 */
package com.jetbrains.rider.run.configurations.multiPlatform.mac

import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.jetbrains.rider.model.RdTargetFrameworkId
import com.jetbrains.rider.run.configurations.IProjectBasedRunConfiguration
import com.jetbrains.rider.run.configurations.RiderRunConfiguration
import com.jetbrains.rider.run.configurations.multiPlatform.RiderMultiPlatformConfiguration
import org.jdom.Element

class MacRunConfiguration(
    name: String,
    project: Project,
    factory: ConfigurationFactory,
    val macParameters: MacRunConfigurationParameters
) : RiderRunConfiguration(name, project, factory, { createSettingsEditor(it) }, MacRunExecutorFactory(macParameters)), RiderMultiPlatformConfiguration,
    IProjectBasedRunConfiguration {
  // The base class gets this factory as a lambda and calls it with the project when an editor is
  // needed.
  companion object {
    private fun createSettingsEditor(project: Project): SettingsEditor<*>? {
      return MacRunConfigurationEditor(project)
    }
  }

  // Exposes the same object as macParameters, so both names see the same changes.
  override val parameters: MacRunConfigurationParameters = macParameters

  override fun checkConfiguration() {
    macParameters.validate()
  }

  override fun readExternal(element: Element) {
    macParameters.readExternal(element)
  }

  override fun writeExternal(element: Element) {
    macParameters.writeExternal(element)
  }

  override var projectFilePath: String
    get() = macParameters.projectFilePath.value
    set(path) = macParameters.projectFilePath.set(path)

  // Answers from the parameters, which may return null.
  override fun getTargetFrameworkId(): RdTargetFrameworkId? =
      parameters.tryGetTfm()

  override fun clone(): RunConfiguration {
    // The clone gets its own parameters from copy() rather than sharing this one. The `!!` throws
    // if this configuration has no factory.
    return MacRunConfiguration(this.name, this.project, this.factory!!, parameters.copy()).also {
      it.doCopyOptionsFrom(this)
      this.copyCopyableDataTo(it)
    }
  }
}
