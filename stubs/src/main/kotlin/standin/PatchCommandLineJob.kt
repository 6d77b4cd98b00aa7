// Stand-in host: plays the start of a .NET run (its caller of the run patch is not in the tree) and of a debugger worker: hands each registered command-line patch extension the command line, and prints what it made of it.
package standin

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.lifetime
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rider.model.dpaModel
import org.jetbrains.concurrency.Promise
import java.util.concurrent.TimeUnit

/** -Dstandin.process.command is the program's command line (default `dotnet App.dll`); -Dstandin.dotnet.cli the .NET CLI (default `dotnet`). */
object PatchCommandLineJob : JobKind("com.intellij.rider.patchCommandLine", "patchCommandLine") {
  override fun run(project: Project, reg: Registration): String {
    val extension = com.intellij.openapi.extensions.ExtensionInstances.instance(reg)
    val words = (System.getProperty("standin.process.command") ?: "dotnet App.dll").split(' ').filter { it.isNotEmpty() }
    val told = java.util.concurrent.CopyOnWriteArrayList<Any>()
    val listening = LifetimeDefinition()
    Solution.of(project).dpaModel.statistics.valueOrNull?.dpaCancelled?.advise(listening) { told += it }
    val out = StringBuilder()
    try {
      val run = GeneralCommandLine(words)
      val runtime = Instances.loadClass("com.jetbrains.rider.runtime.dotNetCore.DotNetCoreRuntime").getConstructor(String::class.java)
        .newInstance(System.getProperty("standin.dotnet.cli") ?: "dotnet")
      val patchRun = extension.javaClass.methods.first { it.name == "patchRunCommandLine" }
      val listener = patchRun.invoke(extension, run, runtime, project)
      out.append("run: '${run.commandLineString}'" + (if (run.parametersList.parameters == words.drop(1) && run.exePath == words[0]) " (unchanged)" else "") + (if (listener == null) ", no process listener" else ", process listener ${listener.javaClass.simpleName}") +
                 (if (run.environment.isEmpty()) "" else ", environment ${run.environment.keys.sorted()}"))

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
}
