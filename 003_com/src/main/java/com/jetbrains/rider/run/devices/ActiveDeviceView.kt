package com.jetbrains.rider.run.devices

import javax.swing.Icon

interface ActiveDeviceView {
  val name: String
  val icon: Icon?
  val tooltip: String
}

class ConnectedDeviceView(val device: Device) : ActiveDeviceView {
  override val name: String get() = device.name
  override val icon: Icon? get() = device.icon
  override val tooltip: String get() = device.name
  override fun equals(other: Any?): Boolean = other is ConnectedDeviceView && other.device == device
  override fun hashCode(): Int = device.hashCode()
}
