// Stand-in host: asks a registered program runner which of the project's run configurations it would run or debug.
package standin

import com.intellij.execution.RunManager
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.runners.ProgramRunner
import com.intellij.openapi.extensions.ExtensionInstances
import com.intellij.openapi.project.Project

object ProgramRunnerJob : JobKind("com.intellij.programRunner", "runner") {
  override fun id(reg: Registration): String = prefix + ":" + reg.implementation!!.substringAfterLast('.')

  override fun run(project: Project, reg: Registration): String {
    val runner = ExtensionInstances.instance(reg) as ProgramRunner<*>
    val executors = listOf(DefaultRunExecutor.getRunExecutorInstance(), DefaultDebugExecutor.getDebugExecutorInstance())
    val configurations = RunManager.getInstance(project).allConfigurationsList
    val taken = configurations.flatMap { configuration ->
      executors.filter { runner.canRun(it.id, configuration) }.map { "${configuration.name} (${it.id})" }
    }
    return "runner ${runner.runnerId}: " +
           if (configurations.isEmpty()) "the project has no run configurations"
           else if (taken.isEmpty()) "takes none of ${configurations.size} run configurations"
           else "takes " + taken.joinToString()
  }
}
