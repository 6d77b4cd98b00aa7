// Stand-in host: plays a run profile state that starts a command line in the Run tool window: the part's process handler runs it, and its output and exit code are printed.
package standin

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessListener
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key

/** The command line is the setting standin.commandLine (words split at spaces; default: `uname -a`), run in the project folder. */
object ProcessJobs {
  private const val HANDLER = "com.jetbrains.rider.run.TerminalProcessHandler"

  fun jobs(): List<Job> {
    if (PartClasses.load(HANDLER) == null) return emptyList()
    return listOf(Job("process:TerminalProcessHandler", "003_com") { project -> run(project) })
  }

  private fun run(project: Project): String {
    val words = System.getProperty("standin.commandLine", "uname -a").trim().split(Regex("\\s+"))
    val commandLine = GeneralCommandLine(words).withWorkDirectory(project.basePath)
    val handler = try {
      Instances.loadClass(HANDLER).getConstructor(Project::class.java, GeneralCommandLine::class.java, java.lang.Boolean.TYPE)
        .newInstance(project, commandLine, true) as ProcessHandler
    } catch (e: java.lang.reflect.InvocationTargetException) {
      return "TerminalProcessHandler could not start '${commandLine.commandLineString}': ${e.targetException.message}"
    }
    val output = StringBuffer()
    handler.addProcessListener(object : ProcessListener {
      override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) { output.append(event.text) }
    })
    handler.startNotify()
    val ended = handler.waitFor(30_000)
    return "TerminalProcessHandler ran '${commandLine.commandLineString}': " +
           (if (ended) "exit code ${handler.exitCode}" else "still running after 30 s") +
           output.lines().filter { it.isNotBlank() }.joinToString("") { "\n  $it" }
  }
}
