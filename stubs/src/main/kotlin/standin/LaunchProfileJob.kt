// Stand-in host: the launch profiles of the solution's launchSettings.json files, each as a launch settings run configuration that the user picks, checks and runs with the Run executor (the registered launch settings extensions, such as hot reload, rewrite the profile on the way).
package standin

import com.intellij.execution.RunManager
import com.intellij.execution.configurations.ConfigurationType
import com.intellij.execution.configurations.RuntimeConfigurationException
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rider.model.runnableProjectsModel

/**
 * The backend's hot reload settings come from the run: -Dstandin.hotReload=true|false, -Dstandin.hotReload.blazorWasm=true|false
 * (unset: the backend has not said).
 */
object LaunchProfileJob : JobKind("com.intellij.rider.configuration.launchSettingsExtension", "launchSettingsExtension") {
  override fun id(reg: Registration): String = prefix + ":" + reg.implementation!!.substringAfterLast('.')

  override fun run(project: Project, reg: Registration): String {
    backendHotReloadSettings(project)
    val type = ConfigurationType.CONFIGURATION_TYPE_EP.extensionList.firstOrNull { it.id == "LaunchSettings" } ?: return "no launch settings configuration type"
    val projects = Solution.of(project).runnableProjectsModel.projects.valueOrNull?.filter { it.kind.name == "LaunchSettings" }.orEmpty()
    if (projects.isEmpty()) return "the solution has no project with Properties/launchSettings.json"
    val out = StringBuilder()
    // the profiles as the part reads them: a file it cannot parse gives none, which it warns of
    val service = project.getService(Instances.loadClass("com.jetbrains.rider.run.configurations.launchSettings.LaunchSettingsJsonService"))
    for (runnable in projects) {
      val settings = service.javaClass.getMethod("loadLaunchSettings", runnable.javaClass).invoke(service, runnable)
      val profiles = (settings?.javaClass?.getMethod("getProfiles")?.invoke(settings) as Map<*, *>?)?.keys?.map { it.toString() }
      if (profiles == null) out.append("\nprofiles of ${runnable.name}: none, its launchSettings.json cannot be read")
      for (profile in profiles.orEmpty()) {
        val settings = RunManager.getInstance(project).createConfiguration("${runnable.name}: $profile", type.configurationFactories.first())
        val configuration = settings.configuration
        val parameters = configuration.javaClass.getMethod("getParameters").invoke(configuration)
        parameters.javaClass.getMethod("setProjectFilePath", String::class.java).invoke(parameters, runnable.projectFilePath)
        parameters.javaClass.getMethod("setProfileName", String::class.java).invoke(parameters, profile)
        out.append("\nprofile '$profile' of ${runnable.name}: ")
        try {
          configuration.checkConfiguration()
        } catch (e: RuntimeConfigurationException) {
          out.append("not valid: ${e.message}")
          continue
        }
        val environment = ExecutionEnvironment(DefaultRunExecutor.getRunExecutorInstance(), null, settings, project)
        try {
          val state = configuration.getState(DefaultRunExecutor.getRunExecutorInstance(), environment)
          val commandLine = state?.javaClass?.methods?.firstOrNull { it.name == "getRunCommandLine" }?.invoke(state)
          out.append("runs ").append(commandLine ?: state)
          if (commandLine is com.intellij.execution.configurations.GeneralCommandLine)
            out.append(commandLine.environment.entries.sortedBy { it.key }.joinToString("") { "\n    ${it.key}=${it.value}" })
          if (state != null) out.append(start(state))
        } catch (e: Exception) {
          out.append("cannot run: ${e.message ?: e.javaClass.simpleName}")
        }
        out.append("\n  debug: ").append(debug(configuration, settings, project))
      }
    }
    return "launch settings extensions: ${Host.extensions(ep).joinToString { it.implementation!!.substringAfterLast('.') }}" + out
  }

  /** Debugs the configuration as the Debug button does: its debug state, started by the registered runner that takes it. */
  private fun debug(configuration: com.intellij.execution.configurations.RunConfiguration, settings: com.intellij.execution.RunnerAndConfigurationSettings, project: Project): String {
    val executor = com.intellij.execution.executors.DefaultDebugExecutor.getDebugExecutorInstance()
    return try {
      val runner = com.intellij.execution.runners.ProgramRunner.getRunner(executor.id, configuration) ?: return "no registered runner debugs it"
      val environment = ExecutionEnvironment(executor, runner, settings, project)
      val state = configuration.getState(executor, environment) ?: return "no debug state"
      val start = com.intellij.execution.runners.AsyncProgramRunner::class.java.getDeclaredMethod("execute", ExecutionEnvironment::class.java, com.intellij.execution.configurations.RunProfileState::class.java)
      start.isAccessible = true  // the runner's start with a state, as the platform's execution manager calls it
      "${runner.runnerId} started a session: " + (start.invoke(runner, environment, state) as org.jetbrains.concurrency.Promise<*>).blockingGet(60_000)
    } catch (e: Throwable) {
      val cause = (e as? java.lang.reflect.InvocationTargetException)?.targetException ?: e
      "cannot debug: ${cause.message ?: cause.javaClass.simpleName}"
    }
  }

  /** Starts the state as the host's default runner of the Run executor does, and prints the process's output and exit code. */
  fun start(state: com.intellij.execution.configurations.RunProfileState): String {
    val runner = object : com.intellij.execution.runners.ProgramRunner<com.intellij.execution.configurations.RunnerSettings> {
      override fun getRunnerId() = "Run"
      override fun canRun(executorId: String, profile: com.intellij.execution.configurations.RunProfile) = executorId == DefaultRunExecutor.EXECUTOR_ID
      override fun execute(environment: ExecutionEnvironment) {}
    }
    val result = state.execute(DefaultRunExecutor.getRunExecutorInstance(), runner)
    val handler = result?.processHandler ?: return "\n  started nothing"
    if (!handler.isStartNotified) handler.startNotify()
    val ended = handler.waitFor(30_000)
    val output = (result.executionConsole as? com.intellij.execution.impl.ConsoleViewImpl)?.text.orEmpty()
    return "\n  started" + ((handler as? com.intellij.execution.process.BaseProcessHandler<*>)?.let { " '${it.commandLine}'" } ?: "") + ": " +
           (if (ended) "exit code ${handler.exitCode}" else "still running after 30 s") +
           output.lines().filter { it.isNotBlank() }.joinToString("") { "\n    > $it" }
  }

  @Suppress("UNCHECKED_CAST")
  private fun backendHotReloadSettings(project: Project) {
    val host = project.getService(Instances.loadClass("com.jetbrains.rider.hotReload.HotReloadHost"))
    for ((property, getter) in listOf("standin.hotReload" to "getHotReloadEnabled", "standin.hotReload.blazorWasm" to "getBlazorWasmHotReloadEnabled")) {
      val value = System.getProperty(property) ?: continue
      (host.javaClass.getMethod(getter).invoke(host) as OptProperty<Boolean>).set(value.toBoolean())
    }
  }
}
