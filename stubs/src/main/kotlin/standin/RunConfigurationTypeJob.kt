// Stand-in host: a registered run configuration type as a job: makes its default configuration and checks it, as the run dialog does; an executable configuration takes the run's -Dstandin.exe and -Dstandin.exe.args and is run as the Run button does (the Debug button with -Dstandin.executor=Debug).
package standin

import com.intellij.execution.RunManager
import com.intellij.execution.configurations.ConfigurationType
import com.intellij.execution.configurations.RuntimeConfigurationException
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.openapi.extensions.ExtensionInstances
import com.intellij.openapi.project.Project
import java.io.File
import javax.swing.SwingUtilities

object RunConfigurationTypeJob : JobKind("com.intellij.configurationType", "runConfigurationType") {
  override fun id(reg: Registration): String = prefix + ":" + (ExtensionInstances.instance(reg) as ConfigurationType).id

  override fun run(project: Project, reg: Registration): String {
    val type = ExtensionInstances.instance(reg) as ConfigurationType
    val factory = type.configurationFactories.firstOrNull() ?: return "configuration type ${type.id} has no factory"
    val settings = RunManager.getInstance(project).createConfiguration(type.displayName, factory)
    val exe = System.getProperty("standin.exe")?.takeIf { setExecutable(settings.configuration, File(it), System.getProperty("standin.exe.args", "")) }
    val check = try {
      settings.configuration.checkConfiguration()
      if (exe == null) "valid" else "valid, " + run(settings, project)
    } catch (e: RuntimeConfigurationException) {
      "not valid: ${e.message}"
    }
    BackendSolution.settleRunConfigurations(project)
    val loaded = RunManager.getInstance(project).allSettings.filter { it.type == type && it !== settings }.joinToString("") { made ->
      "\n  made on loading the solution: '${made.name}', " + try { made.configuration.checkConfiguration(); "valid" } catch (e: RuntimeConfigurationException) { "not valid: ${e.message}" } +
      "\n    its editor shows: " + editorShows(made.configuration)
    }
    return "configuration type ${type.id} ('${type.displayName}'): made '${settings.name}' with ${factory.id}, $check$loaded"
  }

  /** What the configuration's editor shows once reset from it (its labelled fields and check boxes), then applied back as the dialog's OK does. */
  private fun editorShows(configuration: com.intellij.execution.configurations.RunConfiguration): String = try {
    var shown = ""
    SwingUtilities.invokeAndWait {
      @Suppress("UNCHECKED_CAST") val editor = configuration.configurationEditor as com.intellij.openapi.options.SettingsEditor<com.intellij.execution.configurations.RunConfiguration>
      editor.resetFrom(configuration)
      fun parts(c: java.awt.Component): List<java.awt.Component> = listOf(c) + ((c as? java.awt.Container)?.components.orEmpty().flatMap { parts(it) })
      val fields = ArrayList<String>()
      var labelled = false  // a field is shown after its label
      for (c in parts(editor.component)) when (c) {
        is javax.swing.JCheckBox -> fields += "${c.text}=${c.isSelected}".also { labelled = false }
        is javax.swing.JLabel -> if (!c.text.isNullOrBlank()) fields += c.text.also { labelled = true }
        is javax.swing.text.JTextComponent -> if (labelled) fields[fields.lastIndex] += " " + c.text.also { labelled = false } else fields += c.text
      }
      shown = fields.joinToString(", ").ifEmpty { "no fields" }
      editor.applyTo(configuration)
    }
    shown
  } catch (e: Exception) {
    "cannot show it: " + Instances.thrownBy(e).let { it.message ?: it.javaClass.simpleName }
  }

  /** Gives an executable configuration (one whose parameters take an exe path) the program, its arguments and its folder; false for other configurations. */
  fun setExecutable(configuration: com.intellij.execution.configurations.RunConfiguration, exe: File, args: String): Boolean {
    val parameters = configuration.javaClass.methods.firstOrNull { it.name == "getParameters" && it.parameterCount == 0 }?.invoke(configuration) ?: return false
    if (parameters.javaClass.methods.none { it.name == "setExePath" }) return false
    parameters.javaClass.getMethod("setExePath", String::class.java).invoke(parameters, exe.absolutePath)
    parameters.javaClass.getMethod("setProgramParameters", String::class.java).invoke(parameters, args)
    parameters.javaClass.getMethod("setWorkingDirectory", String::class.java).invoke(parameters, exe.absoluteFile.parent)
    return true
  }

  /**
   * Runs the configuration with the executor standin.executor names (Run by default), as its button does, and prints how it ended; under
   * Debug the registered runner that takes the configuration starts its debug state.
   */
  fun run(settings: com.intellij.execution.RunnerAndConfigurationSettings, project: Project): String =
    if (System.getProperty("standin.executor", "Run") == "Debug") debug(settings, project) else try {
    val executor = DefaultRunExecutor.getRunExecutorInstance()
    val state = settings.configuration.getState(executor, ExecutionEnvironment(executor, null, settings, project))
    "runs " + (state?.javaClass?.methods?.firstOrNull { it.name == "getRunCommandLine" }?.invoke(state) ?: state) + (state?.let { LaunchProfileJob.start(it) } ?: "")
  } catch (e: Exception) {
    val cause = Instances.thrownBy(e)
    "cannot run: ${cause.message ?: cause.javaClass.simpleName}"
  }

  /** The Debug button: the registered runner that takes the configuration starts it; with none, only its debug state is made. */
  private fun debug(settings: com.intellij.execution.RunnerAndConfigurationSettings, project: Project): String {
    val executor = DefaultDebugExecutor.getDebugExecutorInstance()
    val runner = ProgramRunner.getRunner(executor.id, settings.configuration)
                 ?: return "its debug state is ${settings.configuration.getState(executor, ExecutionEnvironment(executor, null, settings, project))?.javaClass?.simpleName}, which no registered runner debugs"
    return "debugged by ${runner.runnerId}: " + ProgramRunnerJob.start(project, runner, settings, executor)
  }
}
