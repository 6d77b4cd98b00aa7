package com.jetbrains.rider.run.configurations

interface RiderConfigurationParametersAware<T> {
    val parameters: T
}
