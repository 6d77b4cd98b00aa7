package com.jetbrains.rider.run.configurations

/**
 * A configuration whose settings live in one parameters object, shared with its editor and
 * executor factory.
 */
interface RiderConfigurationParametersAware<T> {
  val parameters: T
}
