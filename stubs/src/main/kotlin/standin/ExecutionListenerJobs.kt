// Stand-in host: the platform running and debugging a program, firing on the way the topics that parts listen to (ExecutionListener, XDebuggerManagerListener, ToolWindowManagerListener, and the process's own listeners); a run goes by the C++ run configuration's runners unless the run names another, since that configuration is not in the tree.
package standin

import com.intellij.execution.ExecutionManager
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
import com.jetbrains.rider.model.monitoringToolModel
import javax.swing.JPanel

/**
 * The run supplies: -Dstandin.process.command (the program, default `sleep 60`), -Dstandin.executor=Run|Debug,
 * -Dstandin.runner=<runner class> (default the C++ configuration's runner for the executor), -Dstandin.attach.pid (the
 * process a debugger attaches to; default a new `sleep 60`), -Dstandin.toolWindow=<id,...> (the tool windows shown) and
 * -Dstandin.monitoring.seconds (how long the program runs before it is stopped, default 3); and the backend's settings (see [Monitoring]).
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

  /** Runs the program as the platform does: start, ExecutionListener.processStarted, its tab in the executor's tool window; then the Stop button and closing the tab. */
  fun run(project: Project): String {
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
    val out = StringBuilder()
    Monitoring.backendSettings(project)
    var before = Effects.of(project)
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
    Thread.sleep(seconds * 1000)
    out.append(Effects.of(project).since(before)).append(Monitoring.report(project))
    before = Effects.of(project)
    FrontendBackend.onEdt { handler.destroyProcess() }
    handler.waitFor(5000)
    Thread.sleep(300)
    out.append("\nstopped the program (exit code ${handler.exitCode})").append(Effects.of(project).since(before)).append(Monitoring.report(project))
    before = Effects.of(project)
    FrontendBackend.onEdt { window.contentManager.removeContent(tab, true) }
    out.append("\nclosed its tab").append(Effects.of(project).since(before)).append(Monitoring.report(project))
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
      Monitoring.backendSettings(project)
      var before = Effects.of(project)
      val failure = runCatching { FrontendBackend.onEdt { debugger.attachDebugSession(project, host, info) } }.exceptionOrNull()
      if (failure != null) out.append("\nthe debugger did not start: ${failure.message}")
      Thread.sleep(seconds * 1000)
      out.append(Effects.of(project).since(before)).append(Monitoring.report(project))
      val session = XDebuggerManager.getInstance(project).debugSessions.lastOrNull() as? XDebugSessionImpl ?: return out.append("\nno debug session").toString()
      before = Effects.of(project)
      FrontendBackend.onEdt {
        session.debugProcess.processHandler.destroyProcess()
        session.stop()
      }
      Thread.sleep(300)
      return out.append("\nstopped the debug session").append(Effects.of(project).since(before)).append(Monitoring.report(project)).toString()
    } finally {
      child?.destroy()
    }
  }

  /** What the host shows and what the frontend told the backend: tool windows, notifications, solution model values and calls. */
  class Effects(private val lines: List<String>, private val notifications: Int) {
    fun since(before: Effects): String {
      val out = StringBuilder()
      for (n in Notifications.Bus.shown.drop(before.notifications)) out.append("\n  notification: ${n.title}: ${n.content}")
      for (line in lines) if (line !in before.lines) out.append("\n  ").append(line)
      return out.toString()
    }

    companion object {
      fun of(project: Project): Effects {
        val lines = ArrayList<String>()
        val manager = ToolWindowManager.getInstance(project)
        for (id in manager.toolWindowIds) {
          val w = manager.getToolWindow(id) ?: continue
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
        return Effects(lines, Notifications.Bus.shown.size)
      }
    }
  }

  /** The monitoring sessions that the DPA part keeps, when it is loaded: what each has gathered. */
  object Monitoring {
    /** The labels and table rows that the Monitoring tool window's selected tab shows. */
    private fun dashboard(project: Project): String {
      val component = ToolWindowManager.getInstance(project).getToolWindow("Monitoring")?.contentManager?.selectedContent?.component ?: return "(none)"
      val shown = ArrayList<String>()
      fun walk(c: java.awt.Component) {
        if (!c.isVisible) return
        when (c) {
          is javax.swing.JLabel -> if (!c.text.isNullOrBlank()) shown += c.text
          is javax.swing.JTable -> for (row in 0 until c.rowCount) shown += (0 until c.columnCount).joinToString(" | ") { c.getValueAt(row, it).toString() }
          is java.awt.Container -> c.components.forEach { walk(it) }
        }
      }
      FrontendBackend.onEdt { walk(component) }
      // the process's environment, which the dashboard lists last, is left out
      return component.javaClass.simpleName + shown.takeWhile { it != "Environment variables" }.joinToString("") { "\n      " + it }
    }

    /** The backend's monitoring settings, as the run gives them: -Dstandin.monitoring.startMode=Always|OnDebug|Disabled. */
    fun backendSettings(project: Project) {
      val mode = System.getProperty("standin.monitoring.startMode") ?: return
      Solution.of(project).monitoringToolModel.startMode.set(com.jetbrains.rider.model.MonitoringStartMode.valueOf(mode))
    }

    fun report(project: Project): String {
      val controllerClass = PartClasses.load("com.jetbrains.dpa.monitoring.services.SessionsController") ?: return ""
      val controller = project.getService(controllerClass)
      val active = (controllerClass.getMethod("getActiveSession").invoke(controller) as com.jetbrains.rd.util.reactive.IPropertyView<*>).value
        ?: return "\n  monitoring: no active session"
      fun get(target: Any, name: String): Any? = target.javaClass.getMethod(name).invoke(target)
      fun value(target: Any, name: String): Any? = (get(target, name) as com.jetbrains.rd.util.reactive.IPropertyView<*>).value
      val chart = get(active, "getChartSession")!!
      val samples = get(chart, "getCachedData") as List<*>
      val counters = get(get(active, "getCounterSession")!!, "getCountersTable") as Map<*, *>
      return "\n  monitoring session: pid ${get(active, "getPid")}, mode ${get(active, "getMode")}, running ${value(active, "isRunning")}" +
             "\n    process: " + value(active, "getProcessInfoProperty")!!.let { p ->
               listOf("getProcessName", "getFileName", "getCommandLine", "getStartTime", "getProcessArchitecture").joinToString { get(p, it).toString() } +
               ", ${(get(p, "getEnvironmentVariables") as List<*>).size} environment variables" } +
             "\n    ${samples.size} samples" + samples.takeLast(3).joinToString("") { "\n      $it" } +
             "\n    dashboard: " + dashboard(project) +
             "\n    .NET memory data: ${value(chart, "getHasDotNetMemoryData")}; counters: ${counters.size}" +
             "\n    available: stack trace ${get(active, "isStackTraceCollectingAvailable")}, memory snapshot ${get(active, "isMemoryProfilingAvailable")}, " +
             "sampling ${get(active, "isSamplingProfilingAvailable")}, timeline ${get(active, "isTimelineProfilingAvailable")}"
    }
  }
}
