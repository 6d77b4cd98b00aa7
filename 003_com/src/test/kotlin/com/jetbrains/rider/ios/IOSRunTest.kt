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

/** iOS run configurations, runners and the device picker on the stand-in host (no Mac, no devices). */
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
    if (host.activeSessionHandler == null)
      assertThrows<CantRunException> { configuration.getState(run, environment) }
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
  fun `J18 devices - none without a Mac's devices, families and build platform decide compatibility`() = runBlocking {
    val project = ProjectManager.open(folder)
    val configuration = configuration(project, CustomAttribute(Key.Platform, "iPhoneSimulator"))
    RemoteMacLocalAgent(IOSConnectionSessionHost.getInstance(project)).tryConnect()
    val provider = configuration.provider as IOSDevicesProvider
    assertTrue(provider.loadAllDevices().isEmpty())
    assertNull(provider.checkCompatibility(device()))
    assertNotNull(provider.checkCompatibility(device(families = listOf("watch"))))
    assertNull(provider.checkCompatibility(IOSSimulatorKind))
    assertNotNull(provider.checkCompatibility(IOSConnectedDeviceKind))
  }
}
