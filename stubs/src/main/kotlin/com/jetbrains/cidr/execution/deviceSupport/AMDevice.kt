// Stand-in for the native platform's Apple mobile devices and the listener of their connection.
package com.jetbrains.cidr.execution.deviceSupport

import com.intellij.util.messages.Topic

open class AMDevice(val deviceName: String, val udid: String, val productVersion: String? = null) {
  override fun toString(): String = "$deviceName ($udid)"
}

interface AMDeviceListener {
  fun deviceAttached(device: AMDevice) {}
  fun deviceDetached(device: AMDevice) {}
  fun deviceVisibilityUpdated(device: AMDevice) {}
  fun devicePasscodeStatusChanged(device: AMDevice, passcodeLocked: Boolean) {}

  companion object {
    @JvmField val TOPIC: Topic<AMDeviceListener> = Topic.create("AMDeviceListener", AMDeviceListener::class.java)
  }
}
