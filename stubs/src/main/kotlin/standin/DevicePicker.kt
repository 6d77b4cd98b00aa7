// Stand-in host: what the user does in the run toolbar before running on a device: connects a Mac agent, selects the configuration, and reads the device the picker then shows.
package standin

import com.intellij.execution.RunManager
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.project.Project
import com.jetbrains.rider.model.runnableProjectsModel

/** The Mac agent the user connects is standin.ios.macAgent (default localhost, this machine); "none" connects none. */
object DevicePicker {
  private const val connectionHost = "com.jetbrains.rider.run.configurations.multiPlatform.ios.IOSConnectionSessionHost"
  private const val deviceManager = "com.jetbrains.rider.run.devices.ActiveDeviceManager"

  /** As in the device picker's "Manage Mac agents": the agent of that name is connected. */
  private fun connectMac(project: Project): String {
    val cls = PartClasses.load(connectionHost) ?: return "no Mac agents here"
    val name = System.getProperty("standin.ios.macAgent") ?: "localhost"
    if (name == "none") return "the user connects no Mac agent"
    val host = project.getService(cls)
    @Suppress("UNCHECKED_CAST")
    val remote = cls.getMethod("getRemoteHosts").invoke(host) as MutableList<String>
    if (name != "localhost" && name !in remote) remote += name
    val agent = (cls.getMethod("getAgents").invoke(host) as List<*>).first { it!!.javaClass.getMethod("getHostName").invoke(it) == name }!!
    val connected = agent.javaClass.getMethod("tryConnect").invoke(agent) as Boolean
    return "the user connects the Mac agent '$name': " + if (connected) "connected" else "not reached"
  }

  /**
   * Selects the configuration as the user does in the run toolbar. For one that runs on a device the Mac agent is connected first and the
   * device the picker settles on is waited for (at most 30 s); what the user saw is returned, else null.
   */
  fun select(project: Project, settings: RunnerAndConfigurationSettings): String? {
    val onDevice = PartClasses.load("com.jetbrains.rider.run.devices.DevicesConfiguration")?.isInstance(settings.configuration) == true
    if (!onDevice) return null
    val mac = connectMac(project)
    val manager = project.getService(Instances.loadClass(deviceManager))
    // the toolbar made the manager long before; its listener of device changes starts collecting at once
    val changes = manager.javaClass.getDeclaredField("devicesChanged").apply { isAccessible = true }.get(manager) as kotlinx.coroutines.flow.MutableSharedFlow<*>
    val deadline = System.currentTimeMillis() + 30_000
    while (changes.subscriptionCount.value == 0 && System.currentTimeMillis() < deadline) Thread.sleep(20)
    fun info() = manager.javaClass.getMethod("getDevicesInfo").invoke(manager)
    fun device() = manager.javaClass.getMethod("getDevice").invoke(manager)
    val before = info()
    RunManager.getInstance(project).selectedConfiguration = settings
    // the selection has the devices loaded again
    fun settled(): Boolean {
      val info = info()
      if (info === before || info.javaClass.getMethod("getDevicesProvider").invoke(info) == null) return false
      val usable = (info.javaClass.getMethod("getDevices").invoke(info) as Map<*, *>).values.flatMap { it as List<*> }.any { (it as Pair<*, *>).second == null }
      return device() != null || !usable
    }
    while (!settled() && System.currentTimeMillis() < deadline) Thread.sleep(20)
    return "$mac\nthe user selects '${settings.name}'; the device picker shows " + (device()?.let { describe(it) } ?: "no device")
  }

  const val ACTION = "ActiveDevice"

  /**
   * The device picker of the run toolbar: the folder's first configuration that runs on a device is selected (one the user adds when there
   * is none), the picker is updated and opened, and the user picks the first device it offers enabled.
   */
  fun run(project: Project): String {
    val settings = deviceConfiguration(project) ?: return "no registered configuration type makes a configuration that runs on a device"
    val selected = select(project, settings)
    val context = Jobs.dataContext(project)
    val opened = Jobs.runAction(project, ACTION)
    val group = (com.intellij.openapi.actionSystem.ActionManager.getInstance().getAction(ACTION) as com.intellij.openapi.actionSystem.ex.ComboBoxAction).lastPopupGroup
                ?: return "$selected\n$opened"
    val entries = group.getChildren(null).map { it to Jobs.update(it, context, ActionPlaces.POPUP).getOrNull() }
    val popup = "$selected\n$opened\npopup: " + entries.joinToString(" | ") { (_, p) -> (p?.text ?: "?") + if (p?.isEnabled == false) " (disabled)" else "" }
    val pick = entries.firstOrNull { (a, p) -> p?.isEnabled == true && a.javaClass.simpleName == "SelectDeviceAction" }?.first ?: return "$popup\nno device to pick"
    FrontendBackend.onEdt { pick.actionPerformed(AnActionEvent(context, Presentation(), ActionPlaces.POPUP)) }
    val manager = project.getService(Instances.loadClass(deviceManager))
    return "$popup\nthe user picks ${manager.javaClass.getMethod("getDevice").invoke(manager)?.let { describe(it) }}"
  }

  /** The first configuration of the project that runs on a device, else one the user adds, of a registered type, for a runnable project that makes it valid. */
  private fun deviceConfiguration(project: Project): RunnerAndConfigurationSettings? {
    val devices = PartClasses.load("com.jetbrains.rider.run.devices.DevicesConfiguration") ?: return null
    BackendSolution.settleRunConfigurations(project)
    RunManager.getInstance(project).allSettings.firstOrNull { devices.isInstance(it.configuration) }?.let { return it }
    val runnable = com.jetbrains.rd.ide.model.Solution.of(project).runnableProjectsModel.projects.valueOrNull.orEmpty()
    for (type in com.intellij.execution.configurations.ConfigurationType.CONFIGURATION_TYPE_EP.extensionList) for (factory in type.configurationFactories) {
      val settings = RunManager.getInstance(project).createConfiguration(type.displayName, factory)
      val configuration = settings.configuration
      if (!devices.isInstance(configuration)) continue
      val setPath = configuration.javaClass.methods.firstOrNull { it.name == "setProjectFilePath" && it.parameterCount == 1 }
      runnable.firstOrNull { p -> setPath?.invoke(configuration, p.projectFilePath); runCatching { configuration.checkConfiguration() }.isSuccess }
      RunManager.getInstance(project).addConfiguration(settings)
      return settings
    }
    return null
  }

  private fun describe(device: Any): String {
    val kind = device.javaClass.getMethod("getKind").invoke(device)
    return "${device.javaClass.getMethod("getName").invoke(device)} (${kind.javaClass.getMethod("getName").invoke(kind)})"
  }
}
