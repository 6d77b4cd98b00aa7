/*
 * Keeps the solution model's current Apple device in step with the IDE's active device selection
 * for a project. On construction it first sets up the Apple device framework; on the UI thread
 * this runs behind a blocking modal progress dialog. It then posts a subscription to a later
 * UI-thread turn. From then on, each change of the active device view is converted to an
 * RdAppleDevice and written to the shared currentAppleDevice property, again on the UI thread.
 */
package com.jetbrains.rider.run.multiPlatform.ios.devices

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.util.ExecUtil
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.lifetime
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.util.application
import com.jetbrains.cidr.execution.JBDeviceFramework
import com.jetbrains.cidr.xcode.XCLog
import com.jetbrains.cidr.xcode.Xcode
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rider.model.RdAppleDevice
import com.jetbrains.rider.model.xamarinFeaturesModel
import com.jetbrains.rider.projectView.solution
import com.jetbrains.rider.run.RiderRunBundle
import com.jetbrains.rider.run.devices.ActiveDeviceManager
import com.jetbrains.rider.run.devices.ActiveDeviceView
import com.jetbrains.rider.run.devices.ConnectedDeviceView

@Service(Service.Level.PROJECT)
internal class IOSDevicesRefresher(private val project: Project) {

  private fun setDeviceValue(property: IProperty<RdAppleDevice?>, device: RdAppleDevice?) {
    property.value = device
  }

  /**
   * A view that is not a ConnectedDeviceView, or a device that is not an IOSDevice, converts to
   * null, which clears the model value. The conversion runs on the calling thread, and only the
   * write is posted to the UI thread.
   */
  private fun onActiveDeviceViewChanged(refresher: IOSDevicesRefresher, property: IProperty<RdAppleDevice?>, view: ActiveDeviceView?) {
    val device = (view as? ConnectedDeviceView)?.device
    val rdAppleDevice = refresher.toRdAppleDevice(device as? IOSDevice)
    application.invokeLater {
      setDeviceValue(property, rdAppleDevice)
    }
  }

  private fun subscribeToActiveDevice(refresher: IOSDevicesRefresher) {
    // This runs from a posted task, so the project may already be disposed by then; in that case
    // it returns without subscribing.
    if (refresher.project.isDisposed) {
      return
    }

    val currentAppleDevice = refresher.project.solution.xamarinFeaturesModel.currentAppleDevice
    // The subscription lives as long as the project lifetime, so it needs no explicit unsubscribe.
    ActiveDeviceManager.getInstance(refresher.project).activeDeviceView.advise(refresher.project.lifetime) { currentState ->
      onActiveDeviceViewChanged(refresher, currentAppleDevice, currentState)
    }
  }

  companion object {
    // Called to initialize JBDeviceFramework services
    fun initJBDeviceFramework() {
      JBDeviceFramework.getInstance()
      // The framework instance is created even without Xcode; only the runtime listing below is
      // skipped.
      if (!Xcode.getInstance().isInstalled) {
        return
      }

      // Logs the simulator runtimes known to the installed Xcode
      val output = ExecUtil.execAndGetOutput(GeneralCommandLine("xcrun", "simctl", "list", "runtimes"), 5000)
      if (output.exitCode == 0) {
        XCLog.LOG.info("Xcode installed runtimes: ${output.stdout}")
      }
    }
  }

  init {
    if (application.isDispatchThread) {
      runWithModalProgressBlocking(project, RiderRunBundle.message("rider.IOSDevicesRefresher.progress.title.initialize.xcode.communication.services")) {
        initJBDeviceFramework()
      }
    }
    else {
      initJBDeviceFramework()
    }

    // Deferred so the subscription happens after construction and framework setup have finished.
    application.invokeLater { subscribeToActiveDevice(this) }
  }

  private fun toRdAppleDevice(device: IOSDevice?): RdAppleDevice? {
    if (device == null) {
      return null
    }

    val architecture = device.architecture
    val deviceType = device.type.modelIdentifier
    val runtimeType = device.runtime.type.name
    val runtimeVersion = device.runtime.version
    // All three nullable fields must be present. For example, a device whose architecture is null
    // maps to null rather than to a partial RdAppleDevice.
    return if (architecture != null && deviceType != null && runtimeVersion != null) {
      RdAppleDevice(device.name, architecture, deviceType, runtimeType, runtimeVersion)
    }
    else null
  }
}
