/*
 * Describes the simulator device kind with localized names and supplies the actions shown when
 * simulators are missing or disabled. When simulators are missing, the action depends on the
 * device framework's current error. Without an error it is a warning entry that opens a
 * troubleshooting article. On an Xcode or framework failure it is an entry that opens the toolset
 * problems view.
 */
package com.jetbrains.rider.run.multiPlatform.ios.devices

import com.intellij.icons.AllIcons
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.cidr.execution.JBDeviceFramework
import com.jetbrains.cidr.execution.JBDeviceFrameworkError
import com.jetbrains.rider.multiPlatform.RiderMultiPlatformBundle
import com.jetbrains.rider.run.RiderRunBundle

object IOSSimulatorKind : IOSDeviceKind(
  RiderMultiPlatformBundle.message("rider.simulator.name"),
  RiderMultiPlatformBundle.message("rider.simulator.category.name")
) {
  /**
   * The label is set again on every update, and the warning icon marks it as an issue entry rather
   * than a device.
   */
  class SimulatorIssueAction(private val text: String) : AnAction(text) {
    override fun update(e: AnActionEvent) {
      e.presentation.text = text
      e.presentation.icon = AllIcons.General.Warning
    }

    override fun actionPerformed(e: AnActionEvent) {
      BrowserUtil.open("https://support.example/articles/troubleshooting-ios-simulators")
    }

    /**
     * Update only touches the presentation, so it can run on a background thread.
     */
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
  }

  override val missingDevicesAction: AnAction get() {
    // Reads the error on every access and builds a fresh action each time. The three framework and
    // bridge failures share one message.
    return when (JBDeviceFramework.getInstance().error) {
      JBDeviceFrameworkError.NO_ERROR -> SimulatorIssueAction(RiderMultiPlatformBundle.message("rider.missing.simulator.message"))
      JBDeviceFrameworkError.XCODE_NOT_FOUND -> ShowToolsetProblemsViewAction(
        RiderRunBundle.message("invalid.xcode.installation.message"))
      JBDeviceFrameworkError.JB_DEVICE_FRAMEWORK_LOAD_ERROR -> ShowToolsetProblemsViewAction(
        RiderRunBundle.message("xcode.communication.services.failed.message"))
      JBDeviceFrameworkError.BRIDGE_SERVICE_FILE_ERROR -> ShowToolsetProblemsViewAction(
        RiderRunBundle.message("xcode.communication.services.failed.message"))
      JBDeviceFrameworkError.BRIDGE_SERVICE_PLIST_FILE_ERROR -> ShowToolsetProblemsViewAction(
        RiderRunBundle.message("xcode.communication.services.failed.message"))
    }
  }

  /**
   * Always the troubleshooting-link action, whatever the framework state.
   */
  override val disabledDevicesAction: SimulatorIssueAction get() {
    return SimulatorIssueAction(RiderMultiPlatformBundle.message("rider.disabled.simulator.message"))
  }
}
