/*
 * Reacts to connected Apple device events by refreshing the project's device list. Each of the
 * four callbacks ignores the event details and triggers one full refresh through the active device
 * manager.
 */
package com.jetbrains.rider.run.multiPlatform.ios.devices

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.execution.deviceSupport.AMDevice
import com.jetbrains.cidr.execution.deviceSupport.AMDeviceListener
import com.jetbrains.rider.run.devices.ActiveDeviceManager

class RiderAmDeviceUpdatesListener(private val project: Project) : AMDeviceListener {
  override fun deviceAttached(device: AMDevice) {
    refreshDevices()
  }

  override fun deviceDetached(device: AMDevice) {
    refreshDevices()
  }

  override fun deviceVisibilityUpdated(device: AMDevice) {
    refreshDevices()
  }

  override fun devicePasscodeStatusChanged(device: AMDevice, passcodeLocked: Boolean) {
    refreshDevices()
  }

  private fun refreshDevices() {
    // Events can arrive after the project closes; a disposed project is skipped.
    if (project.isDisposed) return
    ActiveDeviceManager.getInstance(project).startRefreshingDevices()
  }
}
