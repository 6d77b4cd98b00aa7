// Stand-in host: jobs for the registered project services that keep a state: the host creates the service (loading its state from the project's .idea folder), lets it apply the state, and prints it with the roots of the file index.
package standin

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.project.Project
import com.intellij.platform.backend.workspace.WorkspaceModel

object StateJobs {
  fun jobs(): List<Job> = Host.projectServices.mapNotNull { reg ->
    val impl = runCatching { Instances.loadClass(reg.implementation) }.getOrNull() ?: return@mapNotNull null
    if (!PersistentStateComponent::class.java.isAssignableFrom(impl) || !impl.isAnnotationPresent(State::class.java)) return@mapNotNull null
    Job("state:" + impl.simpleName, reg.plugin) { p -> run(p, Instances.loadClass(reg.serviceInterface)) }
  }

  /** On opening a project, the host creates the registered components whose state the project's .idea folder stores. */
  fun loadStored(project: Project) {
    for (reg in Host.projectServices) {
      val impl = runCatching { Instances.loadClass(reg.implementation) }.getOrNull() ?: continue
      val storages = impl.getAnnotation(State::class.java)?.storages ?: continue
      if (storages.any { java.io.File(project.basePath, ".idea/" + it.value).isFile }) project.getService(Instances.loadClass(reg.serviceInterface))
    }
  }

  /** Waits until the workspace model has kept still for a while: services apply their state in the background. */
  fun settle(project: Project) {
    val model = WorkspaceModel.getInstance(project)
    var count = -1L
    val deadline = System.currentTimeMillis() + 5000
    while (System.currentTimeMillis() < deadline) {
      Thread.sleep(300)
      if (model.modificationCount == count) break
      count = model.modificationCount
    }
  }

  private fun run(project: Project, serviceInterface: Class<*>): String {
    val component = project.getService(serviceInterface) as PersistentStateComponent<*>
    settle(project)
    val state = when (val s = component.state) {
      is org.jdom.Element -> org.jdom.output.XMLOutputter(org.jdom.output.Format.getPrettyFormat()).outputString(s).trim()
      else -> s.toString()
    }
    return "${component.javaClass.simpleName} state:\n$state\n" + StartupActivityJob.fileIndexRoots(project)
  }
}
