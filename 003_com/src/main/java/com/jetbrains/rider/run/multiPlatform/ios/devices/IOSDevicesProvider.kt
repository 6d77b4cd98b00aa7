/*
 * Supplies iOS device kinds and devices for a run configuration and checks them against the
 * project. Devices come from the project's active iOS connection session. Kind compatibility uses
 * IOSUtil.getCurrentPlatforms, and device compatibility compares device families with
 * parameters.families. On macOS, checkConfiguration and getConfigurationProblemsToReport both read
 * the device framework's error state but map it differently: the first returns one blocking
 * problem, the second Problems-view entries built by the private factory methods.
 */
package com.jetbrains.rider.run.multiPlatform.ios.devices

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfo
import com.jetbrains.cidr.OCPathManager
import com.jetbrains.cidr.execution.JBDeviceFramework
import com.jetbrains.cidr.execution.JBDeviceFrameworkError
import com.jetbrains.rd.ide.model.RdProblemsViewExecuteCommandAction
import com.jetbrains.rd.ide.model.RdProblemsViewItemAttentionKind
import com.jetbrains.rd.ide.model.RdProblemsViewWebLink
import com.jetbrains.rider.actions.RiderActionsBundle
import com.jetbrains.rider.multiPlatform.RiderMultiPlatformBundle
import com.jetbrains.rider.problemsView.RiderProblem
import com.jetbrains.rider.problemsView.RiderProblemsProvider
import com.jetbrains.rider.run.RiderRunBundle
import com.jetbrains.rider.run.configurations.multiPlatform.ios.IOSConfigurationParameters
import com.jetbrains.rider.run.configurations.multiPlatform.ios.IOSConnectionSessionHost
import com.jetbrains.rider.run.configurations.multiPlatform.ios.IOSUtil
import com.jetbrains.rider.run.configurations.multiPlatform.ios.RemoteMacAgentAction
import com.jetbrains.rider.run.devices.CompatibilityProblem
import com.jetbrains.rider.run.devices.ConfigurationProblem
import com.jetbrains.rider.run.devices.Device
import com.jetbrains.rider.run.devices.DeviceKind
import com.jetbrains.rider.run.devices.DevicesProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class IOSDevicesProvider(private val parameters: IOSConfigurationParameters) : DevicesProvider {

  init {
    // The service is fetched only for its side effect of being instantiated when a provider is
    // created; the returned instance is discarded.
    parameters.project.getService(IOSDevicesRefresher::class.java)
  }

  override val deviceKinds: List<DeviceKind> get() = listOf(
    IOSConnectedDeviceKind,
    IOSSimulatorKind
  )

  override suspend fun loadAllDevices(): List<Device> {
    // The session host is looked up on the EDT, then getDevices runs back in the caller's context.
    // With no active session handler the result is an empty list.
    return (withContext(Dispatchers.EDT) { IOSConnectionSessionHost.getInstance(parameters.project) }.activeSessionHandler ?: return emptyList()).getDevices()
  }

  override fun checkCompatibility(deviceKind: DeviceKind): CompatibilityProblem? {
    // A kind listed among the configuration's current platforms needs no message.
    if (IOSUtil.getCurrentPlatforms(parameters).contains(deviceKind))
      return null

    // The message is chosen by the concrete kind; any kind other than the simulator or
    // connected-device kind gets the generic unknown-kind text.
    val errorMessage = when (deviceKind) {
      is IOSSimulatorKind -> RiderMultiPlatformBundle.message("rider.can.not.deploy.on.simulator.message")
      is IOSConnectedDeviceKind -> RiderMultiPlatformBundle.message("rider.can.not.deploy.on.device.message")
      else -> RiderMultiPlatformBundle.message("rider.unknown.device.kind.message")
    }
    return CompatibilityProblem(errorMessage)
  }

  override fun checkCompatibility(device: Device): CompatibilityProblem? {
    // Casts to IOSDevice to read the families its type supports.
    val familiesTag = (device as IOSDevice).type.families

    // parameters.families yields the project's families together with an optional error explaining
    // why the main project was not found.
    val (projectFamilies, mainProjectNotFoundError) = parameters.families
    if (projectFamilies.isEmpty()) {
      // With no project families, the message includes the lookup error when there is one.
      val message = if (mainProjectNotFoundError != null)
        RiderMultiPlatformBundle.message("rider.device.family.missing.with.error.message", mainProjectNotFoundError)
      else
        RiderMultiPlatformBundle.message("rider.device.family.missing.message")

      return CompatibilityProblem(message)
    }

    // The device is accepted if it shares at least one family with the project. For example,
    // device [iPad] and project [iPhone] conflict, while device [iPhone, iPad] and project [iPad]
    // do not.
    if (projectFamilies.intersect(familiesTag.toSet()).isEmpty())
      // The third argument is 1 when the device lists zero or several families and 0 when it lists
      // exactly one, letting the message adjust its wording.
      return CompatibilityProblem(RiderMultiPlatformBundle.message(
                                    "rider.device.family.conflict.message",
                                    familiesTag.joinToString(", "),
                                    if (familiesTag.size != 1) 1 else 0,
                                    projectFamilies.joinToString(", ")))

    return null
  }

  /**
   * The only configuration action offered opens the Mac agent management.
   */
  override fun getDeviceConfigurationActions(): List<AnAction> = listOf(RemoteMacAgentAction(RiderActionsBundle.message("action.manage.mac.agents.text")))

  override fun checkConfiguration(): ConfigurationProblem? {
    // Off macOS the local device framework is not consulted, and no problem is reported.
    if (!SystemInfo.isMac) return null
    // Every error value is matched, so the when is exhaustive.
    return when (JBDeviceFramework.getInstance().error) {
      JBDeviceFrameworkError.NO_ERROR -> null
      JBDeviceFrameworkError.XCODE_NOT_FOUND -> ConfigurationProblem(RiderRunBundle.message("invalid.xcode.installation.message"))
      JBDeviceFrameworkError.JB_DEVICE_FRAMEWORK_LOAD_ERROR, JBDeviceFrameworkError.BRIDGE_SERVICE_FILE_ERROR, JBDeviceFrameworkError.BRIDGE_SERVICE_PLIST_FILE_ERROR -> ConfigurationProblem(RiderRunBundle.message("xcode.communication.services.failed.message"))
    }
  }

  override fun getConfigurationProblemsToReport(project: Project): List<RiderProblem> {
    // Same macOS-only rule as checkConfiguration.
    if (!SystemInfo.isMac) return emptyList()
    return when (JBDeviceFramework.getInstance().error) {
      JBDeviceFrameworkError.NO_ERROR -> emptyList()
      // A missing Xcode adds no Problems-view entry here, although checkConfiguration reports it.
      JBDeviceFrameworkError.XCODE_NOT_FOUND -> emptyList()
      // Framework load errors and bridge-service file errors are shown as a probably corrupted
      // installation. A plist error instead gets the entry that offers the permissions command.
      JBDeviceFrameworkError.JB_DEVICE_FRAMEWORK_LOAD_ERROR, JBDeviceFrameworkError.BRIDGE_SERVICE_FILE_ERROR -> listOf(createInstallationCorruptedProblem(project))
      JBDeviceFrameworkError.BRIDGE_SERVICE_PLIST_FILE_ERROR -> listOf(createServicesFailedProblem(project))
    }
  }

  /**
   * Error-level entry under the environment subsystem label, offering only the troubleshooting
   * link.
   */
  private fun createInstallationCorruptedProblem(project: Project) = RiderProblem(
    RiderProblemsProvider(project),
    RiderRunBundle.message("xcode.communication.services.failed.message"),
    RiderRunBundle.message("rider.installation.probably.corrupted.message"),
    RdProblemsViewItemAttentionKind.Error,
    RiderRunBundle.message("toolwindow.subsystem.environment.label"),
    listOf(createTroubleshootingLink()),
  )

  /**
   * Same title as the corrupted-installation entry, but with its own description and the
   * permissions command listed before the troubleshooting link.
   */
  private fun createServicesFailedProblem(project: Project) = RiderProblem(
    RiderProblemsProvider(project),
    RiderRunBundle.message("xcode.communication.services.failed.message"),
    RiderRunBundle.message("xcode.communication.services.failed.description"),
    RdProblemsViewItemAttentionKind.Error,
    RiderRunBundle.message("toolwindow.subsystem.environment.label"),
    listOf(
      createPermissionsFixAction(),
      createTroubleshootingLink()
    )
  )

  /**
   * External help link paired with a localized caption.
   */
  private fun createTroubleshootingLink() = RdProblemsViewWebLink(
    "https://ide-support.example/hc/en-us/articles/18852848371602--Troubleshooting-iOS-Simulators-are-no-longer-available-in-Rider-on-Mac",
    RiderRunBundle.message("see.other.solutions.action.message")
  )

  private fun createPermissionsFixAction(): RdProblemsViewExecuteCommandAction {
    // This one file yields both the rm target and, through its parent folder, the chmod target.
    val launchAgent = OCPathManager.getUserLibrarySubFile("LaunchAgents/com.jetbrains.AppCode.BridgeService.plist")

    // Removes the launch agent file and resets permissions of its folder
    return RdProblemsViewExecuteCommandAction(
      RiderRunBundle.message("fix.xcode.communication.services.permissions.action.message"),
      listOf("rm", "-f", launchAgent.absolutePath, "&&", "chmod", "755", launchAgent.parentFile.absolutePath),
      true
    )
  }
}
