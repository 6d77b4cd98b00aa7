// Stand-in host: runs a program with the part's plain run (which hands its command line to the registered command-line patch extensions), and plays the start of a debugger worker (its caller is not in the tree): hands the extension the worker's command line, and prints what it made of each.
package standin

import com.intellij.execution.RunManager
import com.intellij.execution.configurations.ConfigurationType
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.PathEnvironmentVariableUtil
import com.intellij.execution.configurations.RuntimeConfigurationException
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.lifetime
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rider.model.dpaModel
import org.jetbrains.concurrency.Promise
import java.io.File
import java.util.concurrent.TimeUnit

/** -Dstandin.process.command is the program's command line (default `dotnet App.dll`). */
object PatchCommandLineJob : JobKind("com.intellij.rider.patchCommandLine", "patchCommandLine") {
  override fun run(project: Project, reg: Registration): String {
    val extension = com.intellij.openapi.extensions.ExtensionInstances.instance(reg)
    val words = (System.getProperty("standin.process.command") ?: "dotnet App.dll").split(' ').filter { it.isNotEmpty() }
    val told = java.util.concurrent.CopyOnWriteArrayList<Any>()
    val listening = LifetimeDefinition()
    Solution.of(project).dpaModel.statistics.valueOrNull?.dpaCancelled?.advise(listening) { told += it }
    val out = StringBuilder()
    try {
      out.append("run (the Run button on a .NET Executable configuration of the program): " + plainRun(project, words))

      val worker = GeneralCommandLine(words)
      val info = Instances.loadClass("com.jetbrains.rider.run.WorkerRunInfo").getConstructor(GeneralCommandLine::class.java, com.intellij.execution.process.ProcessInfo::class.java)
        .newInstance(worker, null)
      val patchDebug = extension.javaClass.methods.first { it.name == "patchDebugCommandLine" }
      val patched = (patchDebug.invoke(extension, project.lifetime as Lifetime, info, null, project) as Promise<*>).blockingGet(5, TimeUnit.SECONDS)
      val line = patched?.javaClass?.getMethod("getCommandLine")?.invoke(patched) as? GeneralCommandLine
      out.append("\ndebug: '${line?.commandLineString}'" + (if (line === worker && worker.parametersList.parameters == words.drop(1)) " (unchanged)" else "") + if (line != null && line.environment.isNotEmpty()) ", environment ${line.environment.keys.sorted()}" else "")
    } finally {
      listening.terminate()
    }
    for (t in told) out.append("\nbackend told: $t")
    return out.toString()
  }

  /** The part's plain run of the program (found in the folder or on the PATH), which hands its command line to the registered extensions. */
  private fun plainRun(project: Project, words: List<String>): String {
    val type = ConfigurationType.CONFIGURATION_TYPE_EP.extensionList.firstOrNull { it.id == "RunExe" } ?: return "no .NET Executable configuration type"
    val settings = RunManager.getInstance(project).createConfiguration(words[0], type.configurationFactories.first())
    val program = File(words[0]).takeIf { it.isAbsolute } ?: File(project.basePath, words[0]).takeIf { it.isFile }
                  ?: PathEnvironmentVariableUtil.findInPath(words[0]) ?: File(project.basePath, words[0])
    RunConfigurationTypeJob.setExecutable(settings.configuration, program, words.drop(1).joinToString(" "))
    return try {
      settings.configuration.checkConfiguration()
      RunConfigurationTypeJob.run(settings, project)
    } catch (e: RuntimeConfigurationException) {
      "not valid: ${e.message}"
    }
  }
}
