/*
 * Fixed view used when there is no device: a bundle name in angle brackets, no icon, and a bundle
 * tooltip.
 */
package com.jetbrains.rider.run.devices

import com.jetbrains.rider.run.RiderRunBundle
import javax.swing.Icon

object MissingDeviceView : ActiveDeviceView {
  override val name: String
    get() = "<" + RiderRunBundle.message("no.device.message") + ">"

  override val icon: Icon?
    get() = null

  override val tooltip: String
    get() = RiderRunBundle.message("no.device.tooltip.message")
}
