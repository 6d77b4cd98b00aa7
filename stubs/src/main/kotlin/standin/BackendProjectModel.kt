// Stand-in host: the modules that the backend's project model puts into the workspace model when the solution loads, as the run names them (-Dstandin.modules=name,name).
package standin

import com.intellij.openapi.project.Project
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.platform.workspace.jps.entities.ModuleEntity
import com.intellij.platform.workspace.storage.EntitySource

object BackendProjectModel {
  object BackendEntitySource : EntitySource

  fun addModules(project: Project) {
    val names = System.getProperty("standin.modules").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
    if (names.isEmpty()) return
    WorkspaceModel.getInstance(project).updateProjectModel("backend project model") { storage ->
      for (name in names) storage.addEntity(ModuleEntity(name, BackendEntitySource))
    }
  }
}
