/*
 * Defines the run configuration for a native executable. All user settings are kept in an
 * ExeConfigurationParameters object, which is also handed to ExeExecutorFactory for launching.
 * Validation, XML persistence and cloning each run the base class step first and then delegate to
 * the parameters.
 */
package com.jetbrains.rider.run.configurations.exe

import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.project.Project
import com.jetbrains.rider.build.tasks.SolutionRunConfiguration
import com.jetbrains.rider.debugger.IRiderDebuggable
import com.jetbrains.rider.profiler.ISupportsNativeProfiling
import com.jetbrains.rider.run.configurations.ExternalConsoleAwareConfiguration
import com.jetbrains.rider.run.configurations.RiderAsyncRunConfiguration
import com.jetbrains.rider.run.configurations.RiderConfigurationParametersAware
import org.jdom.Element

class ExeConfiguration(
  name: String,
  project: Project,
  factory: ConfigurationFactory,
  override val parameters: ExeConfigurationParameters
) :
  RiderAsyncRunConfiguration(
    name,
    project,
    factory,
    ::createConfigurationEditor,
    ExeExecutorFactory(parameters)
  ),
  IRiderDebuggable,
  SolutionRunConfiguration,
  ISupportsNativeProfiling,
  ExternalConsoleAwareConfiguration,
  RiderConfigurationParametersAware<ExeConfigurationParameters> {
  override fun checkConfiguration() {
    // The explicit qualifier picks the base class implementation among the several supertypes, so
    // base checks run before the parameter checks.
    super<RiderAsyncRunConfiguration>.checkConfiguration()

    parameters.validate()
  }

  override fun readExternal(element: Element) {
    super.readExternal(element)
    parameters.readExternal(element)
  }

  override fun writeExternal(element: Element) {
    super.writeExternal(element)
    parameters.writeExternal(element)
  }

  override val isNative: Boolean
    get() = true

  override fun clone(): RunConfiguration {
    // The parameters are copied so the clone can be edited without touching this configuration.
    // Base options and copyable user data are copied after construction.
    val cloned = ExeConfiguration(name, project, factory!!, parameters.copy())
    cloned.doCopyOptionsFrom(this)
    copyCopyableDataTo(cloned)
    return cloned
  }

  override val useExternalConsole: Boolean
    get() = parameters.useExternalConsole
}
