package com.jetbrains.rider.run.devices

import com.intellij.openapi.actionSystem.AnAction
import org.jetbrains.annotations.Nls

/**
 * Represents some specific device kind, e.g. iOS Simulator, Android tablet.
 */
abstract class DeviceKind(@Nls val name: String,
                          /**
                           * The name of the category this device kind is shown in - it should be displayed in the action popup group
                           */
                          @Nls val categoryName: String) {
  /**
   *  Return the action that should be displayed if no devices are available for this device kind
   */
  abstract val missingDevicesAction: AnAction

  /**
   * Return the action that should be displayed if all available devices for this device kind are disabled.
   * Devices are considered as disabled when [DevicesProvider.checkCompatibility] returns non null value for this device.
   */
  open val disabledDevicesAction: AnAction?
    get() = null

  /**
   * Joins the implementing class name and the display name, so kinds sharing a name stay
   * distinguishable in text output.
   */
  override fun toString(): String {
    return javaClass.name + ": " + name
  }
}
