// Stand-in host: plays the DPA backend, which is not in the tree: it sets up the DPA and monitoring models when they are made, answers the monitoring model's stack trace calls with gdb, fires the DPA model's requests to the frontend once the registered DPA solution listener has subscribed, and asks the frontend's availability gate.
package standin

import com.intellij.notification.Notifications
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.ui.content.ContentFactory
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.protocol.SolutionExtListener
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rider.model.DpaModel
import com.jetbrains.rider.model.IssueNotificationData
import com.jetbrains.rider.model.MessageData
import com.jetbrains.rider.model.MonitoringStartMode
import com.jetbrains.rider.model.MonitoringToolModel
import com.jetbrains.rider.model.StacktraceRequest
import com.jetbrains.rider.model.ToolWindowTab
import com.jetbrains.rider.model.dpaModel
import java.io.File
import javax.swing.JPanel

/**
 * Values come from the run: -Dstandin.dpa.issues=allocations,sql,asp; -Dstandin.dpa.stacktrace (else the project's
 * stacktrace.txt) and -Dstandin.dpa.title; -Dstandin.dpa.tab=MemoryAllocations|Sql|Asp; -Dstandin.dpa.message; the backend's settings
 * -Dstandin.dpa.enabled=true|false, -Dstandin.monitoring.startMode=Always|OnDebug|Disabled and -Dstandin.monitoring.autoOpen=true|false.
 */
object DpaBackendJobs {
  private const val LISTENER = "com.jetbrains.dpa.DpaHost\$ProtocolListener"
  private const val AVAILABILITY = "com.jetbrains.dpa.DpaAvailabilityService"
  private const val DPA_WINDOW = "Dynamic Program Analysis"

  private fun setting(name: String): String? = System.getProperty("standin.$name")?.takeIf { it.isNotBlank() }

  /** The signals by which the DPA backend asks the frontend for something: the settings that give the value, and the value (null when they are unset). */
  private val requests: Map<String, Pair<String, (Project) -> Any?>> = linkedMapOf(
    "showIssuesNotification" to ("-Dstandin.dpa.issues=allocations,sql,asp" to { _ ->
      setting("dpa.issues")?.split(',')?.map { it.trim() }?.let { kinds -> IssueNotificationData("allocations" in kinds, "sql" in kinds, "asp" in kinds) }
    }),
    "showNoEtwHostNotification" to ("" to { _ -> Unit }),
    "showInsufficientResourceEtwNotification" to ("" to { _ -> Unit }),
    "installEtwService" to ("" to { _ -> Unit }),
    "showStacktrace" to ("-Dstandin.dpa.stacktrace or a stacktrace.txt in the folder" to { p ->
      val text = setting("dpa.stacktrace") ?: File(p.basePath!!, "stacktrace.txt").takeIf { it.isFile }?.readText()
      text?.let { StacktraceRequest(setting("dpa.title"), it) }
    }),
    "activateToolWindow" to ("-Dstandin.dpa.tab=MemoryAllocations|Sql|Asp" to { _ -> setting("dpa.tab")?.let { ToolWindowTab.valueOf(it) } }),
    "showMessage" to ("-Dstandin.dpa.title and -Dstandin.dpa.message" to { _ ->
      setting("dpa.title")?.let { title -> setting("dpa.message")?.let { MessageData(title, it) } }
    }),
  )

  /**
   * What the backend does when a model it serves is made: the DPA model gets the backend's tool window with a tab per [ToolWindowTab],
   * its enabled setting, which a request of the frontend changes, and whether an ETW host runs (ETW is Windows's, and no host is
   * installed by this host); the monitoring model gets the backend's monitoring settings and answers stack trace calls.
   */
  fun modelMade(project: Project, model: Any) {
    when (model) {
      is DpaModel -> {
        setting("dpa.enabled")?.let { model.enabled.set(it.toBoolean()) }
        model.setEnabled.advise(Lifetime.Eternal) { model.enabled.set(it) }
        model.etwHostIsRunning.set(!SystemInfo.isWindows)
        ToolWindowManager.getInstance(project).registerToolWindow(DPA_WINDOW, object : ToolWindowFactory {
          override fun createToolWindowContent(project: Project, toolWindow: ToolWindow) {
            for (tab in ToolWindowTab.entries) toolWindow.contentManager.addContent(ContentFactory.getInstance().createContent(JPanel(), tab.name, false))
          }
        })
      }
      is MonitoringToolModel -> {
        setting("monitoring.startMode")?.let { model.startMode.set(MonitoringStartMode.valueOf(it)) }
        setting("monitoring.autoOpen")?.let { model.toolwindowAutoOpen.set(it.toBoolean()) }
        model.collectStackTrace.set { _, pid -> stackTrace(pid) }
      }
    }
  }

  /** The process's threads and the frames of each, as gdb reads them in batch mode; null when it reads none (the process has gone). */
  private fun stackTrace(pid: Int): String? {
    val gdb = ProcessBuilder("gdb", "-batch", "-nx", "-p", pid.toString(), "-ex", "thread apply all bt").redirectErrorStream(true).start()
    val lines = gdb.inputStream.bufferedReader().readLines()
    gdb.waitFor()
    return lines.filter { it.startsWith("Thread ") || it.startsWith("#") }.joinToString("\n").ifEmpty { null }
  }

  fun jobs(): List<Job> {
    val reg = Host.extensions(SolutionExtListener.EP_NAME.name).firstOrNull { it.implementation == LISTENER } ?: return emptyList()
    return requests.keys.map { name -> Job("dpaBackend:$name", reg.plugin) { p -> fire(p, name) } } +
           Job("dpa:availability", reg.plugin) { _ -> availability() }
  }

  /** What the gate decides, and why: the registry value and the bundled core library it looks for. */
  fun availability(): String {
    val service = Instances.loadClass(AVAILABILITY)
    val companion = service.getField("Companion").get(null)
    val level = companion.javaClass.getMethod("getAvailability").invoke(companion)
    val key = service.getField("INTEGRATION_LEVEL_KEY").get(null) as String
    val helpers = Instances.loadClass("com.jetbrains.rider.plugins.RiderBundledPluginHelpers")
    val folders = helpers.getMethod("getBundledPluginDotFolders", Class::class.java).invoke(helpers.getField("INSTANCE").get(null), service) as List<*>
    val core = folders.map { File(it as File, "JetBrains.DPA.Core.dll") }
    val found = core.firstOrNull { it.isFile }
    return "DPA integration level: $level\n  registry $key = ${Registry.intValue(key)}\n  bundled core library: " +
           (found?.path ?: "not found (looked for ${core.joinToString { it.path }})")
  }

  /** Fires the backend's request on the model that the listener subscribed to, and prints what the frontend did. */
  fun fire(project: Project, name: String): String {
    val model = Solution.of(project).dpaModel
    val (needs, make) = requests.getValue(name)
    val value = make(project) ?: return "nothing to send: set $needs"
    val notifications = Notifications.Bus.shown.size
    val dialogs = Messages.shown.size
    val sent = java.util.concurrent.CopyOnWriteArrayList<String>()
    val lifetime = LifetimeDefinition()
    model.etwServiceInstalled.advise(lifetime) { sent += "etwServiceInstalled" }
    model.showHelp.advise(lifetime) { sent += "showHelp($it)" }
    model.runEtwService.advise(lifetime) { sent += "runEtwService" }
    model.statistics.valueOrNull?.issuesNotificationShown?.advise(lifetime) { sent += "statistics.issuesNotificationShown" }
    val failures = java.util.concurrent.CopyOnWriteArrayList<Throwable>()
    val previous = Thread.getDefaultUncaughtExceptionHandler()
    Thread.setDefaultUncaughtExceptionHandler { _, e -> failures += e }
    val windows = ToolWindowManager.getInstance(project).toolWindowIds.toSet()
    try {
      @Suppress("UNCHECKED_CAST")
      val signal = DpaModel::class.java.getMethod("get" + name.replaceFirstChar { it.uppercase() }).invoke(model) as com.jetbrains.rd.util.reactive.ISignal<Any>
      FrontendBackend.onEdt { signal.fire(value) }
      // what the frontend starts in the background (an install) has a moment to end
      val deadline = System.currentTimeMillis() + 3000
      while (name == "installEtwService" && sent.isEmpty() && failures.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50)
      FrontendBackend.onEdt { }
    } finally {
      Thread.setDefaultUncaughtExceptionHandler(previous)
      lifetime.terminate()
    }
    val out = StringBuilder("backend fired dpaModel.$name($value)")
    for (n in Notifications.Bus.shown.drop(notifications)) {
      out.append("\n  notification ${n.groupId} ${n.type}: ${n.title}: ${n.content}; actions: ${n.actions.joinToString { it.templatePresentation.text ?: "?" }}")
    }
    for (d in Messages.shown.drop(dialogs)) out.append("\n  dialog: $d")
    val manager = ToolWindowManager.getInstance(project)
    for (id in manager.toolWindowIds) {
      val w = manager.getToolWindow(id)!!
      if (id in windows && !w.isVisible) continue
      out.append("\n  tool window '$id': visible=${w.isVisible}, split=${w.isSplitMode}, tabs: ${w.contentManager.contents.joinToString { it.displayName }}, selected: ${w.contentManager.selectedContent?.displayName}")
    }
    for (s in sent) out.append("\n  frontend sent $s")
    for (e in failures) out.append("\n  failed: ${e.message}")
    if (out.lines().size == 1) out.append("\n  the frontend did nothing" + if (model.toggleSoftWrapIcon.valueOrNull == null) " (the DPA solution listener has not subscribed)" else "")
    return out.toString()
  }
}
