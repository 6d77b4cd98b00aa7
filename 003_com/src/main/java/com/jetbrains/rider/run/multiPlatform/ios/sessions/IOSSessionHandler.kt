package com.jetbrains.rider.run.multiPlatform.ios.sessions

import com.intellij.execution.CantRunException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.KillableProcessHandler
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.util.ExecUtil
import com.intellij.openapi.util.io.FileUtil
import com.intellij.util.execution.ParametersListUtil
import com.jetbrains.cidr.xcode.Xcode
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.CPUKind
import com.jetbrains.rider.RiderEnvironment
import com.jetbrains.rider.model.DeploymentResultStatus
import com.jetbrains.rider.model.RunnableProject
import com.jetbrains.rider.model.debuggerWorker.DebuggerStartInfoBase
import com.jetbrains.rider.model.debuggerWorker.MonoAttachStartInfo
import com.jetbrains.rider.run.devices.Device
import com.jetbrains.rider.run.multiPlatform.ios.IOSDeploymentInfo
import com.jetbrains.rider.run.multiPlatform.ios.IOSProfileState
import com.jetbrains.rider.run.multiPlatform.ios.devices.IOSDevice
import com.jetbrains.rider.run.multiPlatform.ios.devices.IOSDeviceType
import com.jetbrains.rider.run.multiPlatform.ios.devices.IOSRuntime
import com.jetbrains.rider.run.multiPlatform.ios.devices.IOSRuntimeType
import com.jetbrains.rider.run.multiPlatform.ios.devices.IOSSimulatorKind
import com.jetbrains.rider.util.NetUtils
import com.jetbrains.rider.util.OSKind
import java.io.File
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jdom.Element
import org.jdom.input.SAXBuilder

data class IOSDebuggingPorts(val debuggerPort: Int)

data class IOSDeploymentResult(val status: DeploymentResultStatus, val errors: List<String>)

/**
 * A connection to the Mac that builds, deploys and starts Apple-platform apps: this machine
 * ([IOSLocalSessionHandler]) or a Mac agent reached over the network.
 */
abstract class IOSSessionHandler(val hostName: String) {
    /** The CPU of the Mac, which decides the simulator's runtime identifier. */
    abstract val osCpuKind: CPUKind

    abstract suspend fun getDevices(): List<Device>

    /** The addresses of the Mac that a device debugged over Wi-Fi connects back to. */
    abstract suspend fun getHostAddresses(): List<String>

    abstract suspend fun directoryExists(path: String): Boolean

    abstract suspend fun getMacXcodeSdkRoot(): String?

    abstract fun getPossibleAppBaseFolders(workingDirectory: String, tfm: String?, project: RunnableProject): List<String>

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
 * This machine as the Mac: its simulators are listed, and apps installed and started on them, by
 * the Mac's mlaunch (among the IDE's bundled tools).
 */
class IOSLocalSessionHandler : IOSSessionHandler(InetAddress.getLoopbackAddress().hostName) {
    private val mlaunch get() = RiderEnvironment.getBundledFileOrNull("mlaunch")
                                ?: throw CantRunException("mlaunch is not among the bundled tools (${RiderEnvironment.bundledBinDir})")

    override val osCpuKind: CPUKind get() = CPUKind.of(OSKind.MacOS, System.getProperty("os.arch"))

    override suspend fun getDevices(): List<Device> = withContext(Dispatchers.IO) {
        if (RiderEnvironment.getBundledFileOrNull("mlaunch") == null) return@withContext emptyList()
        val list = FileUtil.createTempFile("simulators", ".xml", true)
        val output = ExecUtil.execAndGetOutput(GeneralCommandLine(mlaunch.path, "--listsim=${list.path}"), 30_000)
        if (output.exitCode != 0) throw CantRunException("mlaunch could not list the simulators: ${output.stderr}")
        simulators(SAXBuilder().build(list).rootElement)
    }

    private fun simulators(root: Element): List<Device> {
        val simulator = root.getChild("Simulator") ?: return emptyList()
        fun entries(list: String, item: String) = simulator.getChild(list)?.getChildren(item).orEmpty().filterIsInstance<Element>().associateBy { it.getChildText("Identifier") }
        val runtimes = entries("SupportedRuntimes", "SimRuntime")
        val types = entries("SupportedDeviceTypes", "SimDeviceType")
        return simulator.getChild("AvailableDevices")?.getChildren("SimDevice").orEmpty().filterIsInstance<Element>().mapNotNull { device ->
            val runtime = runtimes[device.getChildText("SimRuntime")] ?: return@mapNotNull null
            val type = types[device.getChildText("SimDeviceType")]
            val os = IOSRuntimeType.entries.firstOrNull { runtime.getChildText("Name").orEmpty().startsWith(it.name + " ") } ?: return@mapNotNull null
            IOSDevice(device.getAttributeValue("Name"), IOSSimulatorKind, device.getAttributeValue("UDID"),
                      IOSDeviceType(type?.getChildText("ModelIdentifier"), listOfNotNull(type?.getChildText("ProductFamilyId")?.lowercase())),
                      IOSRuntime(os, runtime.getChildText("Version")), type?.getChildText("Architecture"))
        }
    }

    override suspend fun getHostAddresses(): List<String> =
        NetworkInterface.networkInterfaces().toList().filter { it.isUp && !it.isLoopback }
            .flatMap { it.inetAddresses.toList() }.filterIsInstance<Inet4Address>().map { it.hostAddress }

    override suspend fun directoryExists(path: String): Boolean = File(path).isDirectory

    override suspend fun getMacXcodeSdkRoot(): String? = withContext(Dispatchers.IO) {
        if (!Xcode.getInstance().isInstalled) return@withContext null
        ExecUtil.execAndGetOutput(GeneralCommandLine("xcode-select", "-p"), 5_000).takeIf { it.exitCode == 0 }?.stdout?.trim()
    }

    override fun getPossibleAppBaseFolders(workingDirectory: String, tfm: String?, project: RunnableProject): List<String> = listOf(workingDirectory)

    override fun getFreePort(startPort: Int): Int = NetUtils.findFreePort(startPort)

    /** The build is already on this machine: the device only has to be one the Mac lists. */
    override suspend fun deploy(appInfo: IOSProfileState.IOSAppInfo, device: IOSDevice, isDebug: Boolean, lifetime: Lifetime): IOSDeploymentResult =
        if (getDevices().any { (it as? IOSDevice)?.id == device.id }) IOSDeploymentResult(DeploymentResultStatus.Success, emptyList())
        else IOSDeploymentResult(DeploymentResultStatus.Failed, listOf("${device.name} (${device.id}) is not available on $hostName"))

    override suspend fun preparePortsForDebugging(device: IOSDevice, appInfo: IOSProfileState.IOSAppInfo, lifetime: Lifetime) =
        IOSDebuggingPorts(appInfo.debuggerPort)

    // Over Wi-Fi the app connects to the debugger, which listens; over USB the debugger connects to the forwarded port.
    override fun createModelStartInfo(device: IOSDevice, appInfo: IOSProfileState.IOSAppInfo, ports: IOSDebuggingPorts): DebuggerStartInfoBase =
        MonoAttachStartInfo(InetAddress.getLoopbackAddress().hostAddress, ports.debuggerPort, appInfo.isWiFiMode(device))

    override suspend fun runDevice(deploymentInfo: IOSDeploymentInfo, device: IOSDevice, appInfo: IOSProfileState.IOSAppInfo,
                                   lifetime: Lifetime, envs: Map<String, String>, extraMlaunchParameters: String): ProcessHandler =
        launch(deploymentInfo, device, envs, extraMlaunchParameters)

    override suspend fun runDeviceWithDebugging(deploymentInfo: IOSDeploymentInfo, device: IOSDevice, appInfo: IOSProfileState.IOSAppInfo,
                                                ports: IOSDebuggingPorts, lifetime: Lifetime, envs: Map<String, String>,
                                                extraMlaunchParameters: String): ProcessHandler {
        // A simulator runs on this machine and reaches the debugger on loopback; a device over Wi-Fi at the Mac's addresses.
        val debug = mapOf("__XAMARIN_DEBUG_PORT__" to ports.debuggerPort.toString()) +
                    (if (appInfo.isWiFiMode(device)) mapOf("__XAMARIN_DEBUG_HOSTS__" to
                        if (device.kind == IOSSimulatorKind) InetAddress.getLoopbackAddress().hostAddress else getHostAddresses().joinToString(";")) else emptyMap())
        return launch(deploymentInfo, device, envs + debug, extraMlaunchParameters)
    }

    private fun launch(deploymentInfo: IOSDeploymentInfo, device: IOSDevice, envs: Map<String, String>, extraMlaunchParameters: String): ProcessHandler {
        val simulator = device.kind == IOSSimulatorKind
        val commandLine = GeneralCommandLine(mlaunch.path)
            .withParameters(if (simulator) "--launchsim=${deploymentInfo.appPath}" else "--launchdev=${deploymentInfo.appPath}")
            .withParameters(if (simulator) "--device=:v2:udid=${device.id}" else "--devname=${device.id}")
            .withParameters(envs.map { "--setenv=${it.key}=${it.value}" })
            .withParameters(listOfNotNull(deploymentInfo.macXcodeSdkRoot?.let { "--sdkroot=$it" }))
            .withParameters(ParametersListUtil.parse(extraMlaunchParameters))
            .withParameters("--wait-for-exit")
        return KillableProcessHandler(commandLine)
    }
}
