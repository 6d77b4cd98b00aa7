/*
 * Lets through only launch settings configurations whose selected profile has commandName exactly
 * "IISExpress"; all other values, and configurations without a profile, are silently dropped.
 */
package com.jetbrains.rider.run.iisexpress

import com.intellij.execution.configurations.RunConfiguration
import com.jetbrains.rider.run.configurations.launchSettings.LaunchSettingsConfiguration
import kotlinx.coroutines.flow.FlowCollector

class PrepareDeploymentProfileFilter<T>(val downstream: FlowCollector<T?>) : FlowCollector<T?> {
  override suspend fun emit(value: T?) {
    // A null value throws at this non-null cast rather than being filtered out.
    val configuration = value as RunConfiguration
    if (configuration is LaunchSettingsConfiguration && configuration.parameters.getLaunchSettingsProfile()?.commandName == "IISExpress") {
      downstream.emit(value)
    }
  }
}
