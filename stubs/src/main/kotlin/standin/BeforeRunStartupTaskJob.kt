// Stand-in host: runs a registered before-run startup task, as the host does before it starts the run configurations marked to run on startup, and prints whether it finished.
package standin

import com.intellij.execution.startup.BeforeRunStartupTasks
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rider.model.runnableProjectsModel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull

/** How long the host waits is the setting standin.beforeRun.seconds (10 by default). */
object BeforeRunStartupTaskJob : JobKind("com.intellij.beforeRunStartupTasks", "beforeRun") {
  override fun id(reg: Registration): String = prefix + ":" + reg.implementation!!.substringAfterLast('.')

  override fun run(project: Project, reg: Registration): String {
    val task = Instances.create(Instances.loadClass(reg.implementation!!), project) as BeforeRunStartupTasks
    val seconds = System.getProperty("standin.beforeRun.seconds", "10").toLong()
    val start = System.currentTimeMillis()
    val done = runBlocking { withTimeoutOrNull(seconds * 1000) { task.beforeRun(); true } } == true
    val solution = Solution.of(project)
    val state = "solution loaded: ${solution.isLoaded.valueOrNull == true}, runnable projects reported: " +
                (solution.runnableProjectsModel.projects.valueOrNull?.joinToString { "${it.name} (${it.kind.name})" }?.ifEmpty { "none" } ?: "not yet")
    val name = reg.implementation!!.substringAfterLast('.')
    return if (done) "$name finished after ${System.currentTimeMillis() - start} ms; run configurations may start ($state)"
           else "$name still waits after $seconds s; run configurations marked to run on startup do not start ($state)"
  }
}
