/*
 * Shows the project's active device as a combo box and lets the user pick another one. update
 * reads the manager's active device view for the text, icon and tooltip, and enables the control
 * only while the build host is idle. Opening the popup builds a group: first the manager's
 * configuration actions, then, for each device kind, a separator followed by one entry per device,
 * or the kind's missing-devices action when it has none. Choosing an enabled entry passes that
 * device to setActiveDevice.
 */
package com.jetbrains.rider.run.devices

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.actionSystem.ex.ComboBoxAction
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.ui.LayeredIcon
import com.jetbrains.rider.build.BuildHost
import com.jetbrains.rider.run.RiderRunBundle
import javax.swing.JComponent

class ActiveDeviceAction : ComboBoxAction() {
  /**
   * Entries for incompatible devices stay in the popup, greyed out, so their problem can be read
   * as a tooltip.
   */
  override fun shouldShowDisabledActions(): Boolean = true

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

  override fun createPopupActionGroup(button: JComponent, dataContext: DataContext): DefaultActionGroup {
    val group = DefaultActionGroup()
    // Without a project the popup is empty.
    val project = dataContext.getData(CommonDataKeys.PROJECT) ?: return group
    val deviceManager = ActiveDeviceManager.getInstance(project)

    group.addAll(deviceManager.deviceConfigurationActions)

    // Read once before loading, so the check mark marks the device that was active when the popup
    // opened.
    val activeDevice = deviceManager.device

    // Device loading runs under a blocking modal progress, so the group is returned only after
    // every kind has been filled in.
    runWithModalProgressBlocking(project, RiderRunBundle.message("ActiveDeviceAction.progress.title.refresh")) {
      val devices = deviceManager.getDevices()

      for ((deviceKind, devicesList) in devices) {
        group.addSeparator(deviceKind.categoryName)

        // Each element pairs a device with its compatibility problem, and a non-null problem means
        // the device is disabled.
        if (devicesList.any()) {
          // all the devices are disabled, so offer the kind's action for that case
          if (devicesList.all { it.second != null }) {
            deviceKind.disabledDevicesAction?.let { group.add(it) }
          }

          for ((device, problem) in devicesList) {
            val action = SelectDeviceAction(device, problem, activeDevice == device)
            group.add(action)
          }
        }
        else {
          group.add(deviceKind.missingDevicesAction)
        }
      }
    }
    return group
  }

  override fun update(e: AnActionEvent) {
    val project = e.project
    if (project == null) {
      e.presentation.setEnabledAndVisible(false)
      return
    }

    val deviceManager = ActiveDeviceManager.getInstance(project)
    val view = deviceManager.activeDeviceView.value

    // In the main menu the item stays visible with a fixed label, and it is disabled when there is
    // no view.
    if (e.place == ActionPlaces.MAIN_MENU) {
      e.presentation.setEnabled(view != null && BuildHost.isIdle(project))
      e.presentation.setText(RiderRunBundle.message("ActiveDeviceAction.action.change"))
      return
    }

    if (view == null) {
      e.presentation.setEnabledAndVisible(false)
      return
    }

    e.presentation.setVisible(true)
    e.presentation.setEnabled(BuildHost.isIdle(project))
    e.presentation.setText(view.name)
    e.presentation.setIcon(view.icon)
    e.presentation.setDescription(view.tooltip)
  }

  private class SelectDeviceAction(val device: Device, val compatibilityProblem: CompatibilityProblem?, val isActive: Boolean) : AnAction() {
    override fun update(e: AnActionEvent) {
      e.presentation.setText(device.name)
      // The active device gets its own icon with a check mark layered over it.
      e.presentation.setIcon(if (isActive) LayeredIcon.create(device.icon, AllIcons.Nodes.DoneMark) else device.icon)
      if (compatibilityProblem != null) {
        e.presentation.setEnabled(false)
        e.presentation.putClientProperty(ActionUtil.TOOLTIP_TEXT, compatibilityProblem.message)
      }
    }

    override fun actionPerformed(e: AnActionEvent) {
      // An incompatible device is never made active, even if this is invoked.
      if (compatibilityProblem != null) return
      val project = e.project ?: return
      val deviceManager = ActiveDeviceManager.getInstance(project)
      deviceManager.setActiveDevice(device)
    }

    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT
  }

}
