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

  /** The workspace model's modification count before a component that keeps a state was created, while it has not applied its state. */
  private val applying = java.util.Collections.synchronizedMap(java.util.WeakHashMap<Project, Long>())

  /** On opening a project, the host creates the registered components whose state the project's .idea folder stores. */
  fun loadStored(project: Project) {
    for (reg in Host.projectServices) {
      val impl = runCatching { Instances.loadClass(reg.implementation) }.getOrNull() ?: continue
      val storages = impl.getAnnotation(State::class.java)?.storages ?: continue
      if (storages.any { java.io.File(project.basePath, ".idea/" + it.value).isFile }) {
        applying.putIfAbsent(project, WorkspaceModel.getInstance(project).modificationCount)
        project.getService(Instances.loadClass(reg.serviceInterface))
      }
    }
  }

  /** Waits (5 s at most) until the workspace model changed since a component that keeps a state was created: it applies the state in the background. */
  fun settle(project: Project) {
    val since = applying.remove(project) ?: return
    val model = WorkspaceModel.getInstance(project)
    val deadline = System.currentTimeMillis() + 5000
    while (model.modificationCount == since && System.currentTimeMillis() < deadline) Thread.sleep(20)
  }

  private fun run(project: Project, serviceInterface: Class<*>): String {
    applying.putIfAbsent(project, WorkspaceModel.getInstance(project).modificationCount)
    val component = project.getService(serviceInterface) as PersistentStateComponent<*>
    settle(project)
    val state = when (val s = component.state) {
      is org.jdom.Element -> org.jdom.output.XMLOutputter(org.jdom.output.Format.getPrettyFormat()).outputString(s).trim()
      else -> s.toString()
    }
    return "${component.javaClass.simpleName} state:\n$state\n" + StartupActivityJob.fileIndexRoots(project)
  }
}
