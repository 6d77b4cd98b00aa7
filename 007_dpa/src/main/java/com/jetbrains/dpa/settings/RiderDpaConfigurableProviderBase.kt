package com.jetbrains.dpa.settings

import com.intellij.openapi.options.ConfigurableProvider

abstract class RiderDpaConfigurableProviderBase : ConfigurableProvider()
