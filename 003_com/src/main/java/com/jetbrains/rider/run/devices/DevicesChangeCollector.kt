package com.jetbrains.rider.run.devices

import kotlinx.coroutines.flow.FlowCollector

/**
 * Each emission rechecks the latest devices info instead of reloading on every signal.
 */
internal class DevicesChangeCollector(private val manager: ActiveDeviceManager) : FlowCollector<Unit> {
  override suspend fun emit(value: Unit) {
    val currentInfo = manager.devicesInfo
    if (currentInfo.devicesProvider == manager.G()) {
      manager.refreshActiveDevice(currentInfo)
    }
    else {
      // The devices provider has changed since this devices list was loaded,
      // so the list has to be recalculated entirely
      manager.startRefreshingDevices()
    }
  }
}
