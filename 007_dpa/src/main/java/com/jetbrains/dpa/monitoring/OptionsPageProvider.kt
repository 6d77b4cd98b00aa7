package com.jetbrains.dpa.monitoring

import com.jetbrains.dpa.settings.RiderDpaConfigurableProviderBase

/**
 * Provides the monitoring options page through the shared settings provider base.
 */
class OptionsPageProvider : RiderDpaConfigurableProviderBase() {
  override fun createConfigurable(): OptionsPage = OptionsPage()
}
