/*
 * Forwards a launch settings configuration downstream only when its checkConfiguration call passes
 * or raises a plain runtime configuration exception; a configuration error is logged and drops the
 * value.
 */
package com.jetbrains.rider.run.iisexpress

import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.execution.configurations.RuntimeConfigurationException
import com.jetbrains.rider.run.configurations.launchSettings.LaunchSettingsConfiguration
import kotlinx.coroutines.flow.FlowCollector

class PrepareDeploymentCheckFilter<T>(val downstream: FlowCollector<T?>) : FlowCollector<T?> {
  override suspend fun emit(value: T?) {
    // A value that is not a launch settings configuration throws here, before any check runs.
    val configuration = value as LaunchSettingsConfiguration
    val canRun = try {
      configuration.checkConfiguration()
      true

    }
    catch (e: RuntimeConfigurationError) {
      // RuntimeConfigurationError is a subclass of RuntimeConfigurationException, so it must be
      // caught first to keep errors from passing as warnings.
      IisExpressHost.logger.warn(e)
      false

    }
    catch (e: RuntimeConfigurationException) {
      // Warnings are logged but do not prevent the configuration from being used
      IisExpressHost.logger.warn(e)
      true
    }

    if (canRun)
      downstream.emit(value)
  }
}
