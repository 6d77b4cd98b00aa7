package com.jetbrains.rider.ios

import com.intellij.execution.CantRunException
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rider.debugger.multiPlatform.ios.runners.IOSDebugRunner
import com.jetbrains.rider.debugger.multiPlatform.ios.runners.IOSProgramRunner
import com.jetbrains.rider.firsthalf.run
import com.jetbrains.rider.model.CustomAttribute
import com.jetbrains.rider.model.Key
import com.jetbrains.rider.model.RunnableProject
import com.jetbrains.rider.model.runnableProjectsModel
import com.jetbrains.rider.run.configurations.RunnableProjectKinds
import com.jetbrains.rider.run.configurations.multiPlatform.ios.ApplePlatformType
import com.jetbrains.rider.run.configurations.multiPlatform.ios.IOSConfiguration
import com.jetbrains.rider.run.configurations.multiPlatform.ios.IOSConfigurationFactory
import com.jetbrains.rider.run.configurations.multiPlatform.ios.IOSConfigurationParameters
import com.jetbrains.rider.run.configurations.multiPlatform.ios.IOSConfigurationType
import com.jetbrains.rider.run.configurations.multiPlatform.ios.IOSConnectionSessionHost
import com.jetbrains.rider.run.configurations.multiPlatform.ios.connectDialogs.servers.RemoteMacLocalAgent
import com.jetbrains.rider.run.devices.ActiveDeviceManager
import com.jetbrains.rider.run.multiPlatform.ios.IOSDebugProfileState
import com.jetbrains.rider.run.multiPlatform.ios.IOSRunProfileState
import com.jetbrains.rider.run.multiPlatform.ios.devices.IOSConnectedDeviceKind
import com.jetbrains.rider.run.multiPlatform.ios.devices.IOSDevice
import com.jetbrains.rider.run.multiPlatform.ios.devices.IOSDeviceType
import com.jetbrains.rider.run.multiPlatform.ios.devices.IOSDevicesProvider
import com.jetbrains.rider.run.multiPlatform.ios.devices.IOSRuntime
import com.jetbrains.rider.run.multiPlatform.ios.devices.IOSRuntimeType
import com.jetbrains.rider.run.multiPlatform.ios.devices.IOSSimulatorKind
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import standin.Jobs
import java.io.File

/** iOS run configurations, runners and the device picker on the stand-in host; this machine is the Mac, its mlaunch the stand-in one. */
class IOSRunTest {
  @TempDir lateinit var folder: File

  private fun configuration(project: Project, vararg attributes: CustomAttribute): IOSConfiguration {
    val projectFile = File(folder, "App/App.csproj").apply { parentFile.mkdirs(); writeText("<Project/>") }
    Solution.of(project).runnableProjectsModel.projects.set(listOf(
      RunnableProject("App", "App", projectFile.path, RunnableProjectKinds.MAUI, emptyList(), emptyList(), null, attributes.toList())))
    val factory = IOSConfigurationFactory(IOSConfigurationType())
    return IOSConfiguration("App", project, factory, IOSConfigurationParameters(projectFile.path, project, HashMap(), true, "", ApplePlatformType.IOS))
  }

  private fun device(kind: IOSConnectedDeviceKind? = null, families: List<String> = listOf("iphone"), usb: Boolean = true) =
    IOSDevice("iPhone", kind ?: IOSSimulatorKind, "id-1", IOSDeviceType("iPhone15,2", families), IOSRuntime(IOSRuntimeType.iOS, "17.2"), "arm64", usb)

  @Test
  fun `J17 the registered type makes a configuration that names no project`() {
    val project = ProjectManager.open(folder)
    val result = Jobs.run(project, "runConfigurationType:XamarinIOSProject")
    assertTrue(result.contains("not valid"), result)
  }

  /** An SDK-style iOS app beside a library, built for the simulator: its bundle's executable prints where it runs and exits with 4. */
  private fun builtApp(): Project {
    folder.resolve("App/App.csproj").apply { parentFile.mkdirs() }.writeText("<Project Sdk=\"Microsoft.NET.Sdk\"><PropertyGroup><TargetFramework>net8.0-ios</TargetFramework><OutputType>Exe</OutputType></PropertyGroup></Project>")
    folder.resolve("Lib/Lib.csproj").apply { parentFile.mkdirs() }.writeText("<Project Sdk=\"Microsoft.NET.Sdk\"><PropertyGroup><TargetFramework>net8.0</TargetFramework></PropertyGroup></Project>")
    val arch = if (System.getProperty("os.arch").let { it.contains("aarch64") || it.contains("arm64") }) "arm64" else "x64"
    val bundle = folder.resolve("App/bin/Debug/net8.0-ios/iossimulator-$arch/App.app").apply { mkdirs() }
    bundle.resolve("Info.plist").writeText("<plist><dict><key>CFBundleIdentifier</key><string>com.example.app</string></dict></plist>")
    bundle.resolve("App").apply { writeText("#!/bin/sh\necho \"running in \$PWD\"\nexit 4\n"); setExecutable(true) }
    return ProjectManager.open(folder).also { standin.Startup.runActivities(it) }
  }

  /** The simulators the Mac has, for a run. */
  private val simulators = "standin.ios.simulators" to "iPhone 14:iPhone:iOS 16.4,Apple Watch Ultra:Watch:watchOS 10.2"

  @Test
  fun `J20 the Run and Debug buttons run the built app on the Mac's simulator`() {
    val project = builtApp()
    val wait = "standin.runner.processWait" to "30000"
    val run = run(project, "runner:IOSProgramRunner", simulators, wait)
    assertTrue(run.contains("connected\nthe user selects 'iOS Application'; the device picker shows iPhone 14 (Simulator)") &&
               run.contains("process KillableProcessHandler, which ended with exit code 4"), run)
    val debug = run(project, "runner:IOSDebugRunner", simulators, wait)
    assertTrue(debug.contains("process DebuggerWorkerProcessHandler, which ended with exit code 4\ndebug session 'iOS Application' with DotNetDebugProcess"), debug)
  }

  @Test
  fun `J17 J18 the device picker of the folder's iOS configuration offers the Mac's simulators, of which the user picks the first that fits`() {
    val result = run(builtApp(), "action:ActiveDevice", simulators)
    assertTrue(result.contains("popup: Manage Mac Agents | ") && result.endsWith(" | iPhone 14 | Apple Watch Ultra (disabled)\nthe user picks iPhone 14 (Simulator)"), result)
  }

  @Test
  fun `J20 runs need a Mac connection, then a chosen device`() = runBlocking {
    val project = ProjectManager.open(folder)
    val configuration = configuration(project)
    configuration.checkConfiguration()
    assertTrue(IOSProgramRunner().canRun(DefaultRunExecutor.EXECUTOR_ID, configuration))
    assertFalse(IOSDebugRunner().canRun(DefaultRunExecutor.EXECUTOR_ID, configuration))
    assertTrue(IOSDebugRunner().canRun(DefaultDebugExecutor.EXECUTOR_ID, configuration))

    val run = DefaultRunExecutor.getRunExecutorInstance()
    val environment = ExecutionEnvironment(configuration, run, project, null)
    val host = IOSConnectionSessionHost.getInstance(project)
    assertTrue(RemoteMacLocalAgent(host).tryConnect())
    assertTrue(configuration.getState(DefaultDebugExecutor.getDebugExecutorInstance(), environment) is IOSDebugProfileState)
    val state = configuration.getState(run, environment) as IOSRunProfileState
    state.checkBeforeExecution()
    val noDevice = assertThrows<CantRunException> { runBlocking { state.getDevice() } }
    assertTrue(noDevice.message!!.contains("No iOS device"), noDevice.message)
  }

  @Test
  fun `J20 app info - Info plist wins over attributes, a bad port takes a free one, Wi-Fi mode by device`() = runBlocking {
    val project = ProjectManager.open(folder)
    val configuration = configuration(project, CustomAttribute(Key.IOSBundleIdentifier, "com.example.attr"),
                                      CustomAttribute(Key.IOSDebuggerPort, "port"))
    File(folder, "App/Platforms/iOS").mkdirs()
    File(folder, "App/Platforms/iOS/Info.plist").writeText("<plist><dict><key>CFBundleIdentifier</key><string>com.example.plist</string></dict></plist>")
    RemoteMacLocalAgent(IOSConnectionSessionHost.getInstance(project)).tryConnect()
    val environment = ExecutionEnvironment(configuration, DefaultRunExecutor.getRunExecutorInstance(), project, null)
    val state = configuration.getState(DefaultRunExecutor.getRunExecutorInstance(), environment) as IOSRunProfileState
    val phone = device(IOSConnectedDeviceKind, usb = false)
    ActiveDeviceManager.getInstance(project).setActiveDevice(phone)
    assertEquals(phone, state.getDevice())
    val info = state.getAppInfo(phone)
    assertEquals("com.example.plist", info.bundleIdentifier)
    assertTrue(info.debuggerPort >= 10000)
    assertFalse(info.isSimulator)
    assertTrue(info.isWiFiMode(phone))
    assertFalse(info.isWiFiMode(phone.copy(isConnectedOverUsb = true)))
  }

  @Test
  fun `J18 devices - the connected Mac's simulators, families and build platform decide compatibility`() = runBlocking {
    val project = ProjectManager.open(folder)
    val configuration = configuration(project, CustomAttribute(Key.Platform, "iPhoneSimulator"))
    val provider = configuration.provider as IOSDevicesProvider
    assertTrue(provider.loadAllDevices().isEmpty())
    RemoteMacLocalAgent(IOSConnectionSessionHost.getInstance(project)).tryConnect()
    System.setProperty(simulators.first, simulators.second)
    val (phone, watch) = try { provider.loadAllDevices().map { it as IOSDevice } } finally { System.clearProperty(simulators.first) }
    assertEquals(listOf("iPhone 14", "iphone", IOSRuntime(IOSRuntimeType.iOS, "16.4")), listOf(phone.name, phone.type.families.single(), phone.runtime))
    assertEquals(IOSRuntime(IOSRuntimeType.watchOS, "10.2"), watch.runtime)
    assertNull(provider.checkCompatibility(phone))
    assertNotNull(provider.checkCompatibility(watch))
    assertNull(provider.checkCompatibility(IOSSimulatorKind))
    assertNotNull(provider.checkCompatibility(IOSConnectedDeviceKind))
    // Info.plist's UIDeviceFamily is an array of family codes: iPad alone, then iPad and iPhone.
    val plist = File(folder, "App/Info.plist")
    plist.writeText("<plist><dict><key>UIDeviceFamily</key><array><integer>2</integer></array></dict></plist>")
    assertNotNull(provider.checkCompatibility(phone))
    plist.writeText("<plist><dict><key>UIDeviceFamily</key><array>\n<integer>2</integer>\n<integer>1</integer>\n</array></dict></plist>")
    assertNull(provider.checkCompatibility(phone))
  }
}
