package com.jetbrains.rider.run.multiPlatform.ios.devices

import com.intellij.icons.AllIcons
import com.jetbrains.rider.run.devices.Device
import com.jetbrains.rider.run.devices.DeviceKind
import javax.swing.Icon

/** The OS an Apple device or simulator runs. */
enum class IOSRuntimeType { iOS, tvOS, watchOS, visionOS, macOS }

/** The OS of a device and its version ("17.2"), when known. */
data class IOSRuntime(val type: IOSRuntimeType, val version: String?)

/** The model of a device: its identifier ("iPhone15,2"), when known, and the device families (iphone, ipad…) it belongs to. */
data class IOSDeviceType(val modelIdentifier: String?, val families: List<String>)

/**
 * An iPhone, iPad or simulator to deploy to: a connected device ([IOSConnectedDeviceKind]) or a
 * simulator ([IOSSimulatorKind]).
 */
data class IOSDevice(
  override val name: String,
  override val kind: DeviceKind,
  val id: String,
  val type: IOSDeviceType,
  val runtime: IOSRuntime,
  /** The CPU architecture ("arm64", "x86_64"), when known. */
  val architecture: String?,
  /** False for devices reached over Wi-Fi. */
  val isConnectedOverUsb: Boolean = true,
) : Device {
  override val icon: Icon?
    get() = AllIcons.Nodes.Plugin
}
