package com.jetbrains.rider.run.multiPlatform.ios.sessions

import com.intellij.execution.CantRunException
import com.intellij.execution.process.ProcessHandler
import com.jetbrains.cidr.xcode.Xcode
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.CPUKind
import com.jetbrains.rider.model.DeploymentResultStatus
import com.jetbrains.rider.model.RunnableProject
import com.jetbrains.rider.model.debuggerWorker.DebuggerStartInfoBase
import com.jetbrains.rider.model.debuggerWorker.MonoAttachStartInfo
import com.jetbrains.rider.run.devices.Device
import com.jetbrains.rider.run.multiPlatform.ios.IOSDeploymentInfo
import com.jetbrains.rider.run.multiPlatform.ios.IOSProfileState
import com.jetbrains.rider.run.multiPlatform.ios.devices.IOSDevice
import java.io.File
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.ServerSocket

/** The ports a debugged app and the debugger meet on. */
data class IOSDebuggingPorts(val debuggerPort: Int)

/** How a deployment went; [errors] says why it failed. */
data class IOSDeploymentResult(val status: DeploymentResultStatus, val errors: List<String>)

/**
 * A connection to the Mac that builds, deploys and starts Apple-platform apps: this machine
 * ([IOSLocalSessionHandler]) or a Mac agent reached over the network.
 */
abstract class IOSSessionHandler(val hostName: String) {
  /** The CPU of the Mac, which decides the simulator's runtime identifier. */
  abstract val osCpuKind: CPUKind

  /** The devices and simulators the Mac sees. */
  abstract suspend fun getDevices(): List<Device>

  /** The addresses of the Mac that a device debugged over Wi-Fi connects back to. */
  abstract suspend fun getHostAddresses(): List<String>

  abstract suspend fun directoryExists(path: String): Boolean

  /** The SDK root of the Mac's Xcode, when one is installed. */
  abstract suspend fun getMacXcodeSdkRoot(): String?

  /** The folders the app bundle of [project] may have been built into. */
  abstract fun getPossibleAppBaseFolders(workingDirectory: String, tfm: String?, project: RunnableProject): List<String>

  /** The first free port from [startPort] on. */
  abstract fun getFreePort(startPort: Int): Int

  abstract suspend fun deploy(appInfo: IOSProfileState.IOSAppInfo, device: IOSDevice, isDebug: Boolean, lifetime: Lifetime): IOSDeploymentResult

  abstract suspend fun preparePortsForDebugging(device: IOSDevice, appInfo: IOSProfileState.IOSAppInfo, lifetime: Lifetime): IOSDebuggingPorts

  abstract fun createModelStartInfo(device: IOSDevice, appInfo: IOSProfileState.IOSAppInfo, ports: IOSDebuggingPorts): DebuggerStartInfoBase

  abstract suspend fun runDevice(deploymentInfo: IOSDeploymentInfo, device: IOSDevice, appInfo: IOSProfileState.IOSAppInfo,
                                 lifetime: Lifetime, envs: Map<String, String>, extraMlaunchParameters: String): ProcessHandler

  abstract suspend fun runDeviceWithDebugging(deploymentInfo: IOSDeploymentInfo, device: IOSDevice, appInfo: IOSProfileState.IOSAppInfo,
                                              ports: IOSDebuggingPorts, lifetime: Lifetime, envs: Map<String, String>,
                                              extraMlaunchParameters: String): ProcessHandler
}

/**
 * This machine as the Mac. Devices, simulators and Xcode's tools are not driven from here: no
 * device is listed, and deploying or starting reports that no device is there.
 */
class IOSLocalSessionHandler : IOSSessionHandler(InetAddress.getLoopbackAddress().hostName) {
  private val noDevice get() = if (Xcode.getInstance().isInstalled) "No iOS device or simulator is available on this machine"
                               else "No iOS device or simulator is available: Xcode is not installed on this machine"

  override val osCpuKind: CPUKind get() = CPUKind.SYSTEM_CPU_KIND

  override suspend fun getDevices(): List<Device> = emptyList()

  override suspend fun getHostAddresses(): List<String> =
    NetworkInterface.networkInterfaces().toList().filter { it.isUp && !it.isLoopback }
      .flatMap { it.inetAddresses.toList() }.filterIsInstance<Inet4Address>().map { it.hostAddress }

  override suspend fun directoryExists(path: String): Boolean = File(path).isDirectory

  // Xcode's SDK root is not looked up from here.
  override suspend fun getMacXcodeSdkRoot(): String? = null

  override fun getPossibleAppBaseFolders(workingDirectory: String, tfm: String?, project: RunnableProject): List<String> = listOf(workingDirectory)

  override fun getFreePort(startPort: Int): Int =
    (startPort..65535).first { port -> runCatching { ServerSocket(port).close() }.isSuccess }

  override suspend fun deploy(appInfo: IOSProfileState.IOSAppInfo, device: IOSDevice, isDebug: Boolean, lifetime: Lifetime) =
    IOSDeploymentResult(DeploymentResultStatus.Failed, listOf("$noDevice (${device.name})"))

  override suspend fun preparePortsForDebugging(device: IOSDevice, appInfo: IOSProfileState.IOSAppInfo, lifetime: Lifetime) =
    IOSDebuggingPorts(appInfo.debuggerPort)

  // Over Wi-Fi the app connects to the debugger, which listens; over USB the debugger connects to the forwarded port.
  override fun createModelStartInfo(device: IOSDevice, appInfo: IOSProfileState.IOSAppInfo, ports: IOSDebuggingPorts): DebuggerStartInfoBase =
    MonoAttachStartInfo(InetAddress.getLoopbackAddress().hostAddress, ports.debuggerPort, appInfo.isWiFiMode(device))

  override suspend fun runDevice(deploymentInfo: IOSDeploymentInfo, device: IOSDevice, appInfo: IOSProfileState.IOSAppInfo,
                                 lifetime: Lifetime, envs: Map<String, String>, extraMlaunchParameters: String): ProcessHandler =
    throw CantRunException(noDevice)

  override suspend fun runDeviceWithDebugging(deploymentInfo: IOSDeploymentInfo, device: IOSDevice, appInfo: IOSProfileState.IOSAppInfo,
                                              ports: IOSDebuggingPorts, lifetime: Lifetime, envs: Map<String, String>,
                                              extraMlaunchParameters: String): ProcessHandler =
    throw CantRunException(noDevice)
}
