// Stand-in host's launcher: boots the application, opens a project folder, runs its startup activities, then the named job.
package standin

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.ProjectManager
import java.io.File
import kotlin.system.exitProcess

object Main {
  @JvmStatic
  fun main(args: Array<String>) {
    if (args.isEmpty()) {
      println("usage: run <project-folder> [job]")
      exitProcess(2)
    }
    val folder = File(args[0])
    if (!folder.isDirectory) {
      println("not a folder: $folder")
      exitProcess(2)
    }
    ApplicationManager.getApplication()
    PreloadServices.start()
    val project = ProjectManager.open(folder)
    Startup.runActivities(project)
    if (args.size < 2) {
      println("parts loaded: ${Host.plugins.filter { it != Host.PLATFORM }.joinToString()}")
      println("jobs:")
      for (job in Jobs.list()) println("  ${job.id}  (${job.plugin})")
      exitProcess(0)
    }
    val code = try {
      println(Jobs.run(project, args[1]))
      0
    } catch (e: Throwable) {
      val cause = Instances.rootCause(e)
      println("job failed: ${cause::class.java.name}: ${cause.message}")
      cause.stackTrace.take(8).forEach { println("  at $it") }
      1
    }
    exitProcess(code)
  }
}

/** Runs the startup activities that the parts register for an opened project. */
object Startup {
  val activityPoints = mutableListOf<String>(com.jetbrains.rd.protocol.SolutionExtListener.EP_NAME.name, "com.intellij.postStartupActivity")
  val runners = mutableMapOf<String, (com.intellij.openapi.project.Project, Any) -> Unit>(
    com.jetbrains.rd.protocol.SolutionExtListener.EP_NAME.name to { p, l -> com.jetbrains.rd.protocol.SolutionExtListener.notifyOnOpen(p, l as com.jetbrains.rd.protocol.SolutionExtListener<*>) },
    "com.intellij.postStartupActivity" to { p, a -> kotlinx.coroutines.runBlocking { (a as com.intellij.openapi.startup.ProjectActivity).execute(p) } },
  )

  fun runActivities(project: com.intellij.openapi.project.Project) {
    BackendProjectModel.load(project)
    BackendSolution.load(project)
    BackendProcesses.serve(project)
    BackendDebuggerHelper.serve(project)
    BackendShell.serve(project)
    BackendGoto.serve(project)
    StateJobs.loadStored(project)
    for (ep in activityPoints) for (reg in Host.extensions(ep)) {
      val activity = com.intellij.openapi.extensions.ExtensionInstances.instance(reg)
      runners[ep]?.invoke(project, activity)
    }
  }
}
