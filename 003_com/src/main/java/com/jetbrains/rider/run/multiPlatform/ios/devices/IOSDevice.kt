package com.jetbrains.rider.run.multiPlatform.ios.devices

import com.intellij.icons.AllIcons
import com.jetbrains.rider.run.devices.Device
import com.jetbrains.rider.run.devices.DeviceKind
import javax.swing.Icon

enum class IOSRuntimeType { iOS, tvOS, watchOS, visionOS, macOS }

data class IOSRuntime(val type: IOSRuntimeType, val version: String?)

data class IOSDeviceType(val modelIdentifier: String?, val families: List<String>)

data class IOSDevice(
  override val name: String,
  override val kind: DeviceKind,
  val id: String,
  val type: IOSDeviceType,
  val runtime: IOSRuntime,
  val architecture: String?,
  val isConnectedOverUsb: Boolean = true,
) : Device {
  override val icon: Icon?
    get() = AllIcons.Nodes.Plugin
}
