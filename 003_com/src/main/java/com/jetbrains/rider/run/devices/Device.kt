package com.jetbrains.rider.run.devices

import javax.swing.Icon

/**
 * A device a project can be deployed to; its kind groups it in the device popup.
 */
interface Device {
  val name: String
  val icon: Icon?
  val kind: DeviceKind
}

/**
 * Why a device or a device kind cannot run the project; shown as the disabled entry's tooltip.
 */
data class CompatibilityProblem(val message: String)

data class ConfigurationProblem(val message: String)

interface DevicesConfiguration {
  val provider: DevicesProvider
}
