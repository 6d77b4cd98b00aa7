package com.jetbrains.rider.run.devices

import com.intellij.openapi.actionSystem.impl.ActionToolbarImpl

/**
 * Refresh active device state only if it hasn't changed by this time.
 */
fun ActiveDeviceManager.refreshActiveDeviceIfCurrent(info: ActiveDeviceManager.DevicesInfo) {
  // Another load may have replaced the info while this one was computed.
  if (info != this.devicesInfo) {
    // this info is outdated
    return
  }
  this.activeDevice.value = this.calculateActiveDevice(info)
  // Repaints toolbars now so the combo box shows the new device without waiting for the next
  // update.
  ActionToolbarImpl.updateAllToolbarsImmediately()
}
