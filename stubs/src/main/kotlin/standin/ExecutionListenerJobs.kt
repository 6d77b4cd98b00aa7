// Stand-in host: the platform running and debugging a program, firing on the way the topics that parts listen to (ExecutionListener, XDebuggerManagerListener, ToolWindowManagerListener, and the process's own listeners), and a monitored run's toolbar actions; a run goes by the C++ run configuration's runners unless the run names another, since that configuration is not in the tree.
package standin

import com.intellij.execution.ExecutionManager
import com.intellij.ide.DataManager
import com.intellij.ide.actions.RevealFileAction
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.service.fus.collectors.FeatureUsagesCollector
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.MapDataSink
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.UiDataProvider
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.extensions.ExtensionInstances
import com.intellij.openapi.wm.ToolWindow
import com.intellij.ui.TitledSeparator
import com.intellij.ui.charts.ChartWrapper
import com.intellij.ui.charts.LineChart
import com.intellij.ui.content.Content
import com.intellij.ui.tabs.impl.JBTabsImpl
import javax.swing.JComponent
import javax.swing.text.JTextComponent
import com.intellij.execution.Executor
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.process.OSProcessHandler
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessInfo
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.notification.Notifications
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.ex.ToolWindowManagerListener
import com.intellij.ui.content.ContentFactory
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.XDebuggerManagerListener
import com.intellij.xdebugger.attach.LocalAttachHost
import com.intellij.xdebugger.attach.XAttachDebuggerProvider
import com.intellij.xdebugger.impl.XDebugSessionImpl
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.ide.model.Solution
import javax.swing.JPanel

/**
 * The run supplies: -Dstandin.process.command (the program, default `sleep 60`), -Dstandin.executor=Run|Debug,
 * -Dstandin.runner=<runner class> (default the C++ configuration's runner for the executor), -Dstandin.attach.pid (the
 * process a debugger attaches to; default a new `sleep 60`), -Dstandin.toolWindow=<id,...> (the tool windows shown) and
 * -Dstandin.monitoring.seconds (how long the program runs before it is stopped, unless it ends by itself; default 3); and the backend's settings (see [DpaBackendJobs]).
 */
object ExecutionListenerJobs {
  private const val CPP_RUNNER = "com.jetbrains.rider.cpp.run.RiderCppRunner"
  private const val CPP_DEBUG_RUNNER = "com.jetbrains.rider.cpp.debugger.RiderCppDebugRunner"

  fun jobs(): List<Job> = Host.projectListeners.mapNotNull { reg ->
    val name = reg.listenerClass.substringAfterLast('.').substringAfterLast('$')
    when (reg.topic) {
      com.intellij.execution.ExecutionListener::class.java.name -> Job("executionListener:$name", reg.plugin) { p -> run(p) }
      XDebuggerManagerListener::class.java.name -> Job("debuggerListener:$name", reg.plugin) { p -> attach(p) }
      ToolWindowManagerListener::class.java.name -> Job("toolWindowListener:$name", reg.plugin) { p -> showToolWindows(p) + "\n" + run(p) }
      else -> null
    }
  }

  private val seconds: Long get() = System.getProperty("standin.monitoring.seconds")?.toLong() ?: 3

  private fun command(): List<String> = (System.getProperty("standin.process.command") ?: "sleep 60").split(' ').filter { it.isNotEmpty() }

  /** Polls [done] every 100 ms until it holds or the deadline passes. */
  private fun await(deadline: Long, done: () -> Boolean) {
    while (!done() && System.currentTimeMillis() < deadline) Thread.sleep(100)
  }

  /** The platform registers (when no part has) and shows each named tool window. */
  fun showToolWindows(project: Project): String {
    val ids = (System.getProperty("standin.toolWindow") ?: "Dynamic Program Analysis").split(',').map { it.trim() }
    val before = Effects.of(project)
    FrontendBackend.onEdt {
      for (id in ids) {
        val manager = ToolWindowManager.getInstance(project)
        (manager.getToolWindow(id) ?: manager.registerToolWindow(id, null)).activate(null)
      }
    }
    return "shown tool windows: ${ids.joinToString()}" + Effects.of(project).since(before)
  }

  /** A program the host runs, and its tab in the executor's tool window. */
  private class Started(val handler: OSProcessHandler, val window: ToolWindow, val tab: Content)

  /** Starts the program as the platform does: start, ExecutionListener.processStarted, its tab in the executor's tool window. */
  private fun start(project: Project, out: StringBuilder): Started {
    val executorId = System.getProperty("standin.executor") ?: DefaultRunExecutor.EXECUTOR_ID
    val executor: Executor = if (executorId == DefaultDebugExecutor.EXECUTOR_ID) DefaultDebugExecutor.getDebugExecutorInstance() else DefaultRunExecutor.getRunExecutorInstance()
    val runnerName = System.getProperty("standin.runner") ?: if (executor.id == DefaultDebugExecutor.EXECUTOR_ID) CPP_DEBUG_RUNNER else CPP_RUNNER
    val runner = Instances.create(Instances.loadClass(runnerName), project) as ProgramRunner<*>
    val commandLine = GeneralCommandLine(command()).withWorkDirectory(project.basePath)
    val name = commandLine.exePath.substringAfterLast('/')
    val profile = object : RunProfile {
      override fun getState(executor: Executor, environment: ExecutionEnvironment) = null
      override fun getName() = name
    }
    val environment = ExecutionEnvironment(profile, executor, project, null).also { it.runner = runner }
    val handler = OSProcessHandler(commandLine)
    handler.startNotify()
    val window = FrontendBackend.onEdt {
      project.messageBus.syncPublisher(ExecutionManager.EXECUTION_TOPIC).processStarted(executor.id, environment, handler)
      ToolWindowManager.getInstance(project).let { it.getToolWindow(executor.toolWindowId) ?: it.registerToolWindow(executor.toolWindowId, null) }
    }
    val tab = ContentFactory.getInstance().createContent(JPanel(), name, false)
    tab.putUserData(RunContentDescriptor.DESCRIPTOR_KEY, RunContentDescriptor(null, handler, JPanel(), name))
    FrontendBackend.onEdt {
      window.contentManager.addContent(tab)
      window.contentManager.setSelectedContent(tab)
      window.activate(null)
    }
    out.append("started '${commandLine.commandLineString}' (pid ${handler.process.pid()}) with executor ${executor.id} and runner ${runner.javaClass.simpleName}, " +
               "its tab shown in ${window.id}")
    return Started(handler, window, tab)
  }

  /** The Stop button, unless the program has ended, then closing its tab. */
  private fun stop(project: Project, started: Started, out: StringBuilder) {
    var before = Effects.of(project)
    val handler = started.handler
    if (!handler.isProcessTerminated) {
      FrontendBackend.onEdt { handler.destroyProcess() }
      handler.waitFor(5000)
      Monitoring.awaitStopped(project)
      out.append("\nstopped the program (exit code ${handler.exitCode})").append(Effects.of(project).since(before)).append(Monitoring.report(project))
      before = Effects.of(project)
    }
    FrontendBackend.onEdt { started.window.contentManager.removeContent(started.tab, true) }
    await(System.currentTimeMillis() + 5000) { Monitoring.active(project) == null }
    out.append("\nclosed its tab").append(Effects.of(project).since(before)).append(Monitoring.report(project))
  }

  /** Runs the program for the run's seconds, or until it ends by itself, and prints what the parts made of it; then stops it and closes its tab. */
  fun run(project: Project): String {
    val out = StringBuilder()
    val before = Effects.of(project)
    val started = start(project, out)
    await(System.currentTimeMillis() + seconds * 1000) { started.handler.isProcessTerminated }
    if (started.handler.isProcessTerminated) {
      Monitoring.awaitStopped(project)
      out.append("\nthe program ended by itself (exit code ${started.handler.exitCode})")
    }
    out.append(Effects.of(project).since(before)).append(Monitoring.report(project, dashboard = true))
    stop(project, started, out)
    return out.toString()
  }

  /** The groups whose actions the tabs of a monitoring session show in their toolbar, where they act on that session. */
  private val sessionToolbars = setOf("MonitoringTool.ToolWindow.Actions", "MonitoringTool.ToolWindow.PerformanceProfiling.Actions")
  private const val STOP_PROFILING = "MonitoringTool.StopProfiling"

  fun inSessionToolbar(reg: ActionRegistration): Boolean = (reg.element.parentNode as? org.w3c.dom.Element)?.getAttribute("id") in sessionToolbars

  /**
   * Runs the program, and once the Monitoring tool window shows its session and the session has looked for the process's runtime,
   * updates the action with the data context of the window's selected content, as its toolbar does, and performs it if it is enabled
   * (after stopping the program, with -Dstandin.monitoring.pressAfterStop=true); while a recording runs, Stop is pressed as the
   * user would once it is enabled; prints what came of it, then stops the program.
   */
  fun runToolbarAction(project: Project, id: String): String {
    val action = ActionManager.getInstance().getAction(id) ?: error("no action $id")
    val out = StringBuilder()
    val started = start(project, out)
    try {
      // the session looks for the process's runtime when it starts and every 5 s after; a native process never makes an action available
      await(System.currentTimeMillis() + 12_000) { Monitoring.available(project) }
      val panel = FrontendBackend.onEdt { ToolWindowManager.getInstance(project).getToolWindow("Monitoring")?.contentManager?.selectedContent?.component }
      if (Monitoring.active(project) == null || panel !is UiDataProvider) {
        out.append("\nthe Monitoring tool window shows no session, so no toolbar holds $id").append(Monitoring.report(project))
        return out.toString()
      }
      val data = MapDataSink.snapshot(panel).values
      val context = DataManager.getInstance().getDataContext(panel).let { c -> DataContext { k -> if (data.containsKey(k)) data[k] else Jobs.dataContext(project).getData(k) } }
      out.append("\nthe Monitoring window's session gives its toolbar: " + data.entries.joinToString { "${it.key.substringAfterLast('.')}=${it.value?.let { v -> if (v is Number || v is Boolean) v else v.javaClass.simpleName }}" })
      val place = "MonitoringToolbar"
      val presentation = Jobs.update(action, context, place).getOrElse { out.append("\naction $id: its update failed (${it.message})"); return out.toString() }
      out.append("\naction $id '${presentation.text}': visible ${presentation.isVisible}, enabled ${presentation.isEnabled}")
      if (presentation.isEnabledAndVisible) {
        if (System.getProperty("standin.monitoring.pressAfterStop").toBoolean()) {
          FrontendBackend.onEdt { started.handler.destroyProcess() }
          started.handler.waitFor(5000)
          out.append("; the program is stopped before the press")
        }
        val before = Effects.of(project)
        fun press(pressed: AnAction, shown: Presentation) {
          val event = AnActionEvent(context, shown, place)
          FrontendBackend.onEdt { ActionUtil.performDumbAwareWithCallbacks(pressed, event) { pressed.actionPerformed(event) } }
        }
        press(action, presentation)
        out.append(": performed")
        val stop = ActionManager.getInstance().getAction(STOP_PROFILING) ?: error("no action $STOP_PROFILING")
        fun stopShown() = Jobs.update(stop, context, place).getOrNull()
        if (action !== stop && stopShown()?.isVisible == true) {
          await(System.currentTimeMillis() + 10_000) { Notifications.Bus.shown.size > before.notifications || stopShown()?.let { it.isEnabled || !it.isVisible } != false }
          stopShown()?.takeIf { it.isEnabledAndVisible }?.let { shown ->
            press(stop, shown)
            out.append("\naction $STOP_PROFILING '${shown.text}': performed")
          }
        }
        await(System.currentTimeMillis() + 30_000) { Effects.of(project).shows(before) }
        out.append(Effects.of(project).since(before))
        val path = System.getenv("PATH").orEmpty().split(java.io.File.pathSeparator)
        out.append("\n  the profilers' tools on the PATH: " + listOf("dotnet-trace", "dotnet-gcdump").joinToString { t -> t + ": " + (path.map { java.io.File(it, t) }.firstOrNull { it.canExecute() }?.path ?: "none") })
      } else {
        out.append(", so it is not performed")
      }
      out.append(Monitoring.report(project))
    } finally {
      stop(project, started, out)
    }
    return out.toString()
  }

  /** Attaches the first debugger that a registered attach provider offers for the process, as the attach dialog does; then stops the session. */
  fun attach(project: Project): String {
    val child = if (System.getProperty("standin.attach.pid") == null) ProcessBuilder(command()).start() else null
    try {
      val pid = System.getProperty("standin.attach.pid")?.toInt() ?: child!!.pid().toInt()
      val handle = ProcessHandle.of(pid.toLong()).orElse(null) ?: return "no process $pid"
      val exe = handle.info().command().orElse("")
      val args = handle.info().arguments().map { it.joinToString(" ") }.orElse("")
      val info = ProcessInfo(pid, "$exe $args".trim(), java.io.File(exe).name, args, exe)
      val host = LocalAttachHost.INSTANCE
      val debugger = XAttachDebuggerProvider.EP.extensionList.filter { it.isAttachHostApplicable(host) }
                       .flatMap { p -> runCatching { p.getAvailableDebuggers(project, host, info, UserDataHolderBase()) }.getOrDefault(emptyList()) }.firstOrNull()
                     ?: return "no debugger is offered for process $pid (${info.executableName})"
      val out = StringBuilder("attaching ${debugger.debuggerDisplayName} to process $pid (${info.executableName})")
      var before = Effects.of(project)
      val failure = runCatching { FrontendBackend.onEdt { debugger.attachDebugSession(project, host, info) } }.exceptionOrNull()
      if (failure != null) out.append("\nthe debugger did not start: ${failure.message}")
      await(System.currentTimeMillis() + seconds * 1000) { !handle.isAlive }
      out.append(Effects.of(project).since(before)).append(Monitoring.report(project, dashboard = true))
      val session = XDebuggerManager.getInstance(project).debugSessions.lastOrNull() as? XDebugSessionImpl ?: return out.append("\nno debug session").toString()
      before = Effects.of(project)
      FrontendBackend.onEdt {
        session.debugProcess.processHandler.destroyProcess()
        session.stop()
      }
      Monitoring.awaitStopped(project)
      return out.append("\nstopped the debug session").append(Effects.of(project).since(before)).append(Monitoring.report(project)).toString()
    } finally {
      child?.destroy()
    }
  }

  /** What the host shows and what the frontend told the backend: tool windows and their tabs, notifications, files revealed, solution model values and calls. */
  class Effects(private val lines: List<String>, val notifications: Int, private val events: Map<EventLogGroup, Int>, private val revealed: Int, private val tabs: List<Content>) {
    /** Whether a notification, a revealed file or a new tab has been shown since [before]. */
    fun shows(before: Effects): Boolean = notifications > before.notifications || revealed > before.revealed || tabs.any { it !in before.tabs }

    fun since(before: Effects): String {
      val out = StringBuilder()
      for (n in Notifications.Bus.shown.drop(before.notifications)) out.append("\n  notification: ${n.title}: ${n.content}")
      for (file in RevealFileAction.revealed.drop(before.revealed)) out.append("\n  revealed: $file")
      for (tab in tabs - before.tabs.toSet()) {
        fun texts(c: java.awt.Component): List<String> = if (c is JTextComponent) listOf(c.text) else (c as? java.awt.Container)?.components?.flatMap { texts(it) }.orEmpty()
        for (text in texts(tab.component)) out.append("\n  tab '${tab.displayName}' shows:").append(text.lines().joinToString("") { "\n    $it" })
      }
      for (group in events.keys) for (e in group.logged.drop(before.events[group] ?: 0)) out.append("\n  usage event ${group.id}.$e")
      for (line in lines) if (line !in before.lines) out.append("\n  ").append(line)
      return out.toString()
    }

    companion object {
      fun of(project: Project): Effects {
        val lines = ArrayList<String>()
        val tabs = ArrayList<Content>()
        val manager = ToolWindowManager.getInstance(project)
        for (id in manager.toolWindowIds) {
          val w = manager.getToolWindow(id) ?: continue
          tabs += w.contentManager.contents
          lines += "tool window '$id': visible=${w.isVisible}, tabs [${w.contentManager.contents.joinToString { it.displayName.ifEmpty { it.component.javaClass.simpleName } }}], selected '${w.contentManager.selectedContent?.displayName ?: ""}'"
        }
        for (model in Solution.of(project).models) for (field in model.javaClass.declaredFields) {
          field.isAccessible = true
          val member = field.get(model) ?: continue
          val name = model.javaClass.simpleName + "." + field.name
          when {
            member is RdCall<*, *> -> if (member.requests.isNotEmpty()) lines += "backend asked $name: ${member.requests.joinToString()}"
            member.javaClass.methods.any { it.name == "getValueOrNull" } -> lines += "$name = " + member.javaClass.getMethod("getValueOrNull").invoke(member)
            member is com.jetbrains.rd.util.reactive.IPropertyView<*> -> lines += "$name = " + member.value
          }
        }
        val groups = Host.extensions(UsageCollectorJob.ep).mapNotNull { (ExtensionInstances.instance(it) as FeatureUsagesCollector).getGroup() }
        return Effects(lines, Notifications.Bus.shown.size, groups.associateWith { it.logged.size }, RevealFileAction.revealed.size, tabs)
      }
    }
  }

  /** The monitoring sessions that the DPA part keeps, when it is loaded: what each has gathered. */
  object Monitoring {
    private fun get(target: Any, name: String): Any? = target.javaClass.getMethod(name).invoke(target)
    private fun value(target: Any, name: String): Any? = (get(target, name) as com.jetbrains.rd.util.reactive.IPropertyView<*>).value

    /** The session the Monitoring tool window shows; null when none is, or the DPA part is not loaded. */
    fun active(project: Project): Any? {
      val controllerClass = PartClasses.load("com.jetbrains.dpa.monitoring.services.SessionsController") ?: return null
      return value(project.getService(controllerClass), "getActiveSession")
    }

    private val availability = listOf("isStackTraceCollectingAvailable", "isMemoryProfilingAvailable", "isSamplingProfilingAvailable", "isTimelineProfilingAvailable")

    /** Whether the shown session makes any of its actions available (it has found the process's runtime). */
    fun available(project: Project): Boolean = active(project)?.let { s -> availability.any { get(s, it) == true } } == true

    /** Waits until the shown session has stopped collecting (the process's end reaches it on the UI thread). */
    fun awaitStopped(project: Project) = await(System.currentTimeMillis() + 5000) { active(project)?.let { value(it, "isRunning") } != true }

    /** What each tab of the Monitoring tool window's selected content shows: its labels, table rows and each chart's points. */
    private fun dashboard(project: Project): String {
      val component = ToolWindowManager.getInstance(project).getToolWindow("Monitoring")?.contentManager?.selectedContent?.component ?: return "(none)"
      fun rows(c: java.awt.Component): List<String> {
        val chart = (c as? JComponent)?.getClientProperty(ChartWrapper::class.java) as? LineChart<*, *, *>
        return when {
          chart != null -> chart.datasets.map { d -> "chart ${d.label}: " + d.data.joinToString(" ") { "(${it.x}, ${it.y})" }.ifEmpty { "no points" } }
          c is javax.swing.JLabel -> listOfNotNull(c.text?.takeIf { it.isNotBlank() })
          c is javax.swing.JTable -> (0 until c.rowCount).map { row -> (0 until c.columnCount).joinToString(" | ") { c.getValueAt(row, it).toString() } }
          c is TitledSeparator -> listOfNotNull(c.text)
          c is java.awt.Container -> c.components.filter { it.isVisible }.flatMap { rows(it) }
          else -> emptyList()
        }
      }
      val out = StringBuilder(component.javaClass.simpleName)
      FrontendBackend.onEdt {
        fun tabs(c: java.awt.Component): JBTabsImpl? = c as? JBTabsImpl ?: (c as? java.awt.Container)?.components?.firstNotNullOfOrNull { tabs(it) }
        val tabs = tabs(component)
        for (tab in tabs?.tabs.orEmpty()) {
          out.append("\n      tab '${tab.text}'" + if (tab.isHidden) " (hidden)" else if (tab === tabs?.selectedInfo) " (selected)" else "")
          if (!tab.isHidden) for (row in rows(tab.component)) out.append("\n        ").append(row)
        }
        if (tabs == null) for (row in rows(component)) out.append("\n      ").append(row)
      }
      return out.toString()
    }

    fun report(project: Project, dashboard: Boolean = false): String {
      if (PartClasses.load("com.jetbrains.dpa.monitoring.services.SessionsController") == null) return ""
      val active = active(project) ?: return "\n  monitoring: no active session"
      val chart = get(active, "getChartSession")!!
      val samples = get(chart, "getCachedData") as List<*>
      val counters = get(get(active, "getCounterSession")!!, "getCountersTable") as Map<*, *>
      return "\n  monitoring session: pid ${get(active, "getPid")}, mode ${get(active, "getMode")}, running ${value(active, "isRunning")}" +
             "\n    process: " + value(active, "getProcessInfoProperty")!!.let { p ->
               listOf("getProcessName", "getFileName", "getCommandLine", "getStartTime", "getProcessArchitecture").joinToString { get(p, it).toString() } +
               ", ${(get(p, "getEnvironmentVariables") as List<*>).size} environment variables" } +
             "\n    ${samples.size} samples" + samples.takeLast(3).joinToString("") { "\n      $it" } +
             (if (dashboard) "\n    dashboard: " + dashboard(project) else "") +
             "\n    .NET memory data: ${value(chart, "getHasDotNetMemoryData")}; counters: ${counters.size}" +
             "\n    available: stack trace ${get(active, "isStackTraceCollectingAvailable")}, memory snapshot ${get(active, "isMemoryProfilingAvailable")}, " +
             "sampling ${get(active, "isSamplingProfilingAvailable")}, timeline ${get(active, "isTimelineProfilingAvailable")}"
    }
  }
}
