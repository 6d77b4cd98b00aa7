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
 * wait for the start (ms, default 60000). The user's debugger setting "new WebAssembly debugger" is -Dstandin.debugger.newWasm=true.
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

  private fun start(project: Project, runner: ProgramRunner<*>, settings: RunnerAndConfigurationSettings, executor: Executor): String {
    val name = "'${settings.name}' with ${executor.id}"
    try {
      settings.configuration.checkConfiguration()
    } catch (e: RuntimeConfigurationException) {
      return "$name: not started, the configuration is not valid: ${e.message} (the platform opens the configuration's editor)"
    }
    val environment = ExecutionEnvironment(executor, runner, settings, project)
    val outcome = CompletableFuture<String>()
    environment.callback = object : ProgramRunner.Callback {
      override fun processStarted(descriptor: RunContentDescriptor?) { outcome.complete(describe(project, descriptor)) }
      override fun processNotStarted(error: Throwable?) { outcome.complete("not started: " + message(error)) }
    }
    try {
      FrontendBackend.onEdt { runner.execute(environment) }
    } catch (e: Throwable) {
      return "$name: not started: " + message(e)
    }
    val wait = System.getProperty("standin.runner.wait")?.toLong() ?: 60_000L
    return "$name: " + outcome.completeOnTimeout("still starting after $wait ms", wait, TimeUnit.MILLISECONDS).get()
  }

  private fun describe(project: Project, descriptor: RunContentDescriptor?): String {
    if (descriptor == null) return "started, with no run tab"
    val handler = descriptor.processHandler
    val session = XDebuggerManager.getInstance(project).currentSession
    val out = StringBuilder("run tab '${descriptor.displayName}' (${descriptor.javaClass.simpleName})")
    out.append(", console ${descriptor.executionConsole?.javaClass?.simpleName}, process ${handler?.javaClass?.simpleName}")
    if (handler != null) {
      val ended = handler.waitFor(2_000)
      out.append(if (ended) ", which ended with exit code ${handler.exitCode}" else ", running; the host stops it")
      if (!ended) handler.destroyProcess()
    }
    if (session != null) out.append("\ndebug session '${(session as? com.intellij.xdebugger.impl.XDebugSessionImpl)?.sessionName}' with ${session.debugProcess.javaClass.simpleName}")
    return out.toString()
  }

  private fun message(error: Throwable?): String {
    var cause = error
    while ((cause is java.lang.reflect.InvocationTargetException || cause is java.util.concurrent.CompletionException || cause is java.util.concurrent.ExecutionException) && cause.cause != null) cause = cause.cause
    return cause?.message ?: cause?.javaClass?.simpleName ?: "no reason given"
  }
}
