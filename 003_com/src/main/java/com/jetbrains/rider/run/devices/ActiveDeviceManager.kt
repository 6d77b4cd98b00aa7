package com.jetbrains.rider.run.devices

import com.intellij.execution.RunManager
import com.intellij.execution.RunManagerListener
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.lifetime
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.map
import com.jetbrains.rd.util.threading.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Keeps the active device of the selected run configuration. The devices come from the provider
 * of that configuration, when it is a [DevicesConfiguration].
 */
@Service(Service.Level.PROJECT)
class ActiveDeviceManager(private val project: Project) {
  class DevicesInfo(val devicesProvider: DevicesProvider?, val devices: Map<DeviceKind, List<Pair<Device, CompatibilityProblem?>>>)

  @Volatile
  var devicesInfo: DevicesInfo = DevicesInfo(null, emptyMap())
    private set

  val activeDevice = Property<Device?>(null)

  /** The device to show: null without a device provider, the placeholder without a device. */
  val activeDeviceView: IPropertyView<ActiveDeviceView?> = activeDevice.map { device ->
    when {
      device != null -> ConnectedDeviceView(device)
      G() != null -> MissingDeviceView
      else -> null
    }
  }

  val device: Device? get() = activeDevice.value

  val deviceConfigurationActions: List<AnAction>
    get() = G()?.getDeviceConfigurationActions() ?: emptyList()

  private val devicesChanged = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

  init {
    project.lifetime.launch { devicesChanged.collect(DevicesChangeCollector(this@ActiveDeviceManager)) }
    project.messageBus.connect().subscribe(RunManagerListener.TOPIC, object : RunManagerListener {
      override fun runConfigurationSelected(settings: RunnerAndConfigurationSettings?) = onDevicesChanged()
      override fun runConfigurationAdded(settings: RunnerAndConfigurationSettings) = onDevicesChanged()
      override fun runConfigurationRemoved(settings: RunnerAndConfigurationSettings) = onDevicesChanged()
    })
  }

  /** The provider of the selected run configuration, or null when it runs on no device. */
  fun G(): DevicesProvider? =
    (RunManager.getInstance(project).selectedConfiguration?.configuration as? DevicesConfiguration)?.provider

  /** Tells the manager that devices came or went, or another configuration was selected; the active device is recalculated. */
  fun onDevicesChanged() {
    devicesChanged.tryEmit(Unit)
  }

  suspend fun getDevices(): Map<DeviceKind, List<Pair<Device, CompatibilityProblem?>>> {
    val info = loadDevices(G())
    devicesInfo = info
    return info.devices
  }

  private suspend fun loadDevices(provider: DevicesProvider?): DevicesInfo {
    if (provider == null) return DevicesInfo(null, emptyMap())
    val devices = provider.loadAllDevices()
    val byKind = LinkedHashMap<DeviceKind, List<Pair<Device, CompatibilityProblem?>>>()
    for (kind in provider.deviceKinds) {
      val kindProblem = provider.checkCompatibility(kind)
      byKind[kind] = devices.filter { it.kind == kind }.map { it to (kindProblem ?: provider.checkCompatibility(it)) }
    }
    return DevicesInfo(provider, byKind)
  }

  fun setActiveDevice(device: Device) {
    activeDevice.value = device
  }

  /** Keeps the active device while it is still listed and usable, else takes the first usable one. */
  fun calculateActiveDevice(info: DevicesInfo): Device? {
    val usable = info.devices.values.flatten().filter { it.second == null }.map { it.first }
    val current = activeDevice.value
    return if (current != null && current in usable) current else usable.firstOrNull()
  }

  fun refreshActiveDevice(info: DevicesInfo) {
    activeDevice.value = calculateActiveDevice(info)
  }

  fun startRefreshingDevices() {
    project.lifetime.launch {
      val info = loadDevices(G())
      devicesInfo = info
      refreshActiveDeviceIfCurrent(info)
    }
  }

  companion object {
    fun getInstance(project: Project): ActiveDeviceManager = project.getService(ActiveDeviceManager::class.java)
  }
}
