package com.jetbrains.dpa.settings

import com.intellij.openapi.options.ConfigurableProvider
import com.jetbrains.dpa.DpaAvailabilityService
import com.jetbrains.dpa.IntegrationLevel

/**
 * Settings pages of the DPA integration are offered only while the integration is available.
 */
abstract class RiderDpaConfigurableProviderBase : ConfigurableProvider() {
  override fun canCreateConfigurable(): Boolean = DpaAvailabilityService.availability != IntegrationLevel.Disabled
}
