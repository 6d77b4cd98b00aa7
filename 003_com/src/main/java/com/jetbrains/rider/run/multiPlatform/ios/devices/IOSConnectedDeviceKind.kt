/*
 * Describes physically connected iOS devices and decides what to offer when none appear. The
 * offered action depends on the device framework's current error state.
 */
package com.jetbrains.rider.run.multiPlatform.ios.devices

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnAction
import com.jetbrains.cidr.execution.JBDeviceFramework
import com.jetbrains.cidr.execution.JBDeviceFrameworkError
import com.jetbrains.rider.multiPlatform.RiderMultiPlatformBundle
import com.jetbrains.rider.run.RiderRunBundle
import com.jetbrains.rider.run.devices.NoDeviceAction

/**
 * Singleton kind whose name and category come from localized bundle strings.
 */
object IOSConnectedDeviceKind: IOSDeviceKind(
  RiderMultiPlatformBundle.message("rider.device.name"),
  RiderMultiPlatformBundle.message("rider.device.category.name")) {

  /**
   * The getter runs again on each access, so the action follows the framework's error state at
   * that moment.
   */
  override val missingDevicesAction: AnAction get() = when (JBDeviceFramework.getInstance().error) {
    JBDeviceFrameworkError.NO_ERROR -> /* No devices */ NoDeviceAction(RiderMultiPlatformBundle.message("rider.missing.device.message"), AllIcons.Nodes.Plugin)
    JBDeviceFrameworkError.XCODE_NOT_FOUND -> ShowToolsetProblemsViewAction(RiderRunBundle.message("invalid.xcode.installation.message"))
    // Each of these three load and bridge-service errors maps to the same toolset-problems action
    // and message.
    JBDeviceFrameworkError.JB_DEVICE_FRAMEWORK_LOAD_ERROR, JBDeviceFrameworkError.BRIDGE_SERVICE_FILE_ERROR, JBDeviceFrameworkError.BRIDGE_SERVICE_PLIST_FILE_ERROR -> ShowToolsetProblemsViewAction(RiderRunBundle.message("xcode.communication.services.failed.message"))
  }
}
