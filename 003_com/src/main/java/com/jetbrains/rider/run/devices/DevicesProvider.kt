package com.jetbrains.rider.run.devices

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.project.Project
import com.jetbrains.rider.problemsView.RiderProblem

/**
 * A non-null compatibility problem disables a device or kind in the popup rather than hiding it.
 */
interface DevicesProvider {
  /**
   * Return the kinds of devices supported by this provider
   */
  val deviceKinds: List<DeviceKind>

  /**
   *  Returns the list of all devices available from this provider.
   */
  suspend fun loadAllDevices(): List<Device>

  /**
   * Returns null if this device kind can be used to run project, or reason why it is not suitable,
   * e.g. if there're no support for this device kind.
   * It returns the same value for all the devices of this device kind
   */
  fun checkCompatibility(deviceKind: DeviceKind): CompatibilityProblem?

  /**
   * Return null if the device can be used for running project, or reason to show as tooltip for disabled action.
   */
  fun checkCompatibility(device: Device): CompatibilityProblem?

  /**
   * Return null if configuration is complete, or one of possible fixes.
   */
  fun checkConfiguration(): ConfigurationProblem? = null

  /**
   * Reports no problems by default; override only when configuration issues should be reported.
   */
  fun getConfigurationProblemsToReport(project: Project): List<RiderProblem> = emptyList()

  /**
   * Defaults to none; these actions appear above the device lists.
   */
  fun getDeviceConfigurationActions(): List<AnAction> = listOf()
}
