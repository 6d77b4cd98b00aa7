/*
 * Casts each incoming flow value to a launch settings configuration and forwards it downstream, so
 * a null or a value of any other type throws instead of passing.
 */
package com.jetbrains.rider.run.iisexpress

import com.intellij.execution.configurations.RunConfiguration
import com.jetbrains.rider.run.configurations.launchSettings.LaunchSettingsConfiguration
import kotlinx.coroutines.flow.FlowCollector

class PrepareDeploymentCastMap<T>(val downstream: FlowCollector<LaunchSettingsConfiguration?>) : FlowCollector<T?> {
  override suspend fun emit(value: T?) {
    val configuration = value as RunConfiguration?
    downstream.emit(configuration as LaunchSettingsConfiguration)
  }
}
