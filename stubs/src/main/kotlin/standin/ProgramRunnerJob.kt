// Stand-in host: a registered program runner as a job: the project's run configurations it would take, and the first of them started with it as the platform's Run or Debug button does.
package standin

import com.intellij.execution.RunManager
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.Executor
import com.intellij.execution.configurations.RuntimeConfigurationException
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.extensions.ExtensionInstances
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebuggerManager
import com.jetbrains.rider.model.runnableProjectsModel
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/**
 * The configuration is checked first (an invalid one is not started: the platform opens its editor), then the runner executes a new
 * environment; the job prints the run tab's descriptor it hands back, or why the start stopped. standin.runner.wait is how long to
 * wait for the start (ms, default 60000), standin.runner.processWait how long the started process is given to end (ms, default 2000).
 * The user's debugger setting "new WebAssembly debugger" is -Dstandin.debugger.newWasm=true.
 */
object ProgramRunnerJob : JobKind("com.intellij.programRunner", "runner") {
  override fun id(reg: Registration): String = prefix + ":" + reg.implementation!!.substringAfterLast('.')

  override fun run(project: Project, reg: Registration): String {
    val runner = ExtensionInstances.instance(reg) as ProgramRunner<*>
    System.getProperty("standin.debugger.newWasm")?.let { value ->
      val settings = com.intellij.openapi.application.ApplicationManager.getApplication().getService(Instances.loadClass("com.jetbrains.rider.debugger.settings.DotNetDebuggerSettings"))
      settings.javaClass.getMethod("setEnableNewWasmDebugger", Boolean::class.javaPrimitiveType).invoke(settings, value.toBoolean())
    }
    BackendSolution.settleRunConfigurations(project)
    val executors = listOf(DefaultRunExecutor.getRunExecutorInstance(), DefaultDebugExecutor.getDebugExecutorInstance())
    val all = RunManager.getInstance(project).allSettings
    val taken = all.flatMap { settings -> executors.filter { runner.canRun(it.id, settings.configuration) }.map { settings to it } }
    val head = "runner ${runner.runnerId}: " +
               if (all.isEmpty()) "the project has no run configurations"
               else if (taken.isEmpty()) "takes none of ${all.size} run configurations"
               else "takes " + taken.joinToString { "${it.first.name} (${it.second.id})" }
    madeBy[runner.javaClass.simpleName]?.takeIf { taken.isEmpty() }?.let { maker -> return head + madeByRun(project, runner, maker) }
    val (settings, executor) = taken.firstOrNull() ?: added(project, runner, executors) ?: return "$head; no registered configuration type makes one it takes"
    val path = settings.configuration.javaClass.methods.firstOrNull { it.name == "getProjectFilePath" && it.parameterCount == 0 }?.invoke(settings.configuration)
    val note = if (taken.isEmpty()) "\nthe user adds a '${settings.type.displayName}' configuration '${settings.name}' that it takes" + (path?.let { " (project $it)" } ?: "") else ""
    return head + note + "\n" + start(project, runner, settings, executor)
  }

  /** As the user adds one in the Run dialog: a new configuration of a registered type that the runner takes, for the first of the solution's runnable projects that makes it valid (else the first). */
  private fun added(project: Project, runner: ProgramRunner<*>, executors: List<Executor>): Pair<RunnerAndConfigurationSettings, Executor>? {
    val runnable = com.jetbrains.rd.ide.model.Solution.of(project).runnableProjectsModel.projects.valueOrNull.orEmpty()
    for (type in com.intellij.execution.configurations.ConfigurationType.CONFIGURATION_TYPE_EP.extensionList) for (factory in type.configurationFactories) {
      val settings = RunManager.getInstance(project).createConfiguration(type.displayName, factory)
      val configuration = settings.configuration
      val executor = executors.firstOrNull { runner.canRun(it.id, configuration) } ?: continue
      val setPath = configuration.javaClass.methods.firstOrNull { it.name == "setProjectFilePath" && it.parameterCount == 1 }
      if (setPath != null && runnable.isNotEmpty()) {
        val valid = runnable.firstOrNull { p -> setPath.invoke(configuration, p.projectFilePath); runCatching { configuration.checkConfiguration() }.isSuccess }
        setPath.invoke(configuration, (valid ?: runnable.first()).projectFilePath)
      }
      RunManager.getInstance(project).addConfiguration(settings)
      return settings to executor
    }
    return null
  }

  /** Runners that take no configuration but the profiles that a run of the part makes: the runner of that run. */
  private val madeBy = mapOf("WasmClientDebugRunner" to "WasmHostDebugRunner")

  /** The maker's run is started as its own job starts it; while it runs, the first start of this runner that it makes is described. */
  private fun madeByRun(project: Project, runner: ProgramRunner<*>, maker: String): String {
    val reg = Host.extensions(ep).firstOrNull { it.implementation?.substringAfterLast('.') == maker } ?: return "; no $maker is registered"
    val makerRunner = ExtensionInstances.instance(reg) as ProgramRunner<*>
    val executor = DefaultDebugExecutor.getDebugExecutorInstance()
    val settings = RunManager.getInstance(project).allSettings.firstOrNull { makerRunner.canRun(executor.id, it.configuration) }
                   ?: return "; it takes the profiles that a run of $maker makes, and $maker takes none of the project's configurations"
    val made = CompletableFuture<ExecutionEnvironment?>()
    val connection = project.messageBus.connect()
    connection.subscribe(com.intellij.execution.ExecutionManager.EXECUTION_TOPIC, object : com.intellij.execution.ExecutionListener {
      override fun processStarted(executorId: String, env: ExecutionEnvironment, handler: com.intellij.execution.process.ProcessHandler?) { if (env.runner?.javaClass == runner.javaClass) made.complete(env) }
      override fun processNotStarted(executorId: String, env: ExecutionEnvironment) { if (env.runner?.javaClass == runner.javaClass) made.complete(env) }
    })
    val wait = System.getProperty("standin.runner.wait")?.toLong() ?: 60_000L
    val run = try {
      start(project, makerRunner, settings, executor) {
        val env = made.completeOnTimeout(null, wait, TimeUnit.MILLISECONDS).get()
        "\n  " + (env?.let { "it makes '${it.runProfile.name}', run with ${it.executor.id}: " + (it.contentToReuse?.let { d -> describe(project, d) } ?: "not started") }
                   ?: "it makes no profile in $wait ms").replace("\n", "\n  ") + "\nthe run of $maker: "
      }
    } finally {
      connection.disconnect()
    }
    return "; it takes the profiles that a run of $maker makes\n$run"
  }

  fun start(project: Project, runner: ProgramRunner<*>, settings: RunnerAndConfigurationSettings, executor: Executor,
                    whileRunning: () -> String = { "" }): String {
    val name = (DevicePicker.select(project, settings)?.let { it + "\n" } ?: "") + "'${settings.name}' with ${executor.id}"
    try {
      settings.configuration.checkConfiguration()
    } catch (e: RuntimeConfigurationException) {
      return "$name: not started, the configuration is not valid: ${e.message} (the platform opens the configuration's editor)"
    }
    val environment = ExecutionEnvironment(executor, runner, settings, project)
    val outcome = CompletableFuture<String>()
    val begun = CompletableFuture<Unit>()
    environment.callback = object : ProgramRunner.Callback {
      override fun processStarted(descriptor: RunContentDescriptor?) { begun.complete(Unit); outcome.complete(whileRunning() + describe(project, descriptor)) }
      override fun processNotStarted(error: Throwable?) { begun.complete(Unit); outcome.complete("not started: " + message(error)) }
    }
    try {
      FrontendBackend.onEdt { runner.execute(environment) }
    } catch (e: Throwable) {
      return "$name: not started: " + message(e)
    }
    val wait = System.getProperty("standin.runner.wait")?.toLong() ?: 60_000L
    return "$name: " + if (begun.completeOnTimeout(null, wait, TimeUnit.MILLISECONDS).get() == null) "still starting after $wait ms" else outcome.get()
  }

  private fun describe(project: Project, descriptor: RunContentDescriptor?): String {
    if (descriptor == null) return "started, with no run tab"
    val handler = descriptor.processHandler
    val session = XDebuggerManager.getInstance(project).run { debugSessions.firstOrNull { it.debugProcess.processHandler === handler } ?: currentSession }
    val out = StringBuilder("run tab '${descriptor.displayName}' (${descriptor.javaClass.simpleName})")
    out.append(", console ${descriptor.executionConsole?.javaClass?.simpleName}, process ${handler?.javaClass?.simpleName}")
    if (handler != null) {
      val ended = handler.waitFor(System.getProperty("standin.runner.processWait")?.toLong() ?: 2_000L)
      out.append(if (ended) ", which ended with exit code ${handler.exitCode}" else ", running; the host stops it")
      if (!ended) handler.destroyProcess()
    }
    if (session != null) out.append("\ndebug session '${(session as? com.intellij.xdebugger.impl.XDebugSessionImpl)?.sessionName}' with ${session.debugProcess.javaClass.simpleName}")
    val others = XDebuggerManager.getInstance(project).debugSessions.filter { it !== session }.map { "'${(it as? com.intellij.xdebugger.impl.XDebugSessionImpl)?.sessionName}'" }
    if (others.isNotEmpty()) out.append("\nother debug sessions: ${others.joinToString()}")
    (descriptor.executionConsole as? com.intellij.execution.impl.ConsoleViewImpl)?.text?.trim()?.takeIf { it.isNotEmpty() }?.let { out.append("\nthe console shows:\n").append(it.prependIndent("  ")) }
    return out.toString()
  }

  private fun message(error: Throwable?): String {
    val cause = error?.let(Instances::rootCause)
    return cause?.message ?: cause?.javaClass?.simpleName ?: "no reason given"
  }
}
