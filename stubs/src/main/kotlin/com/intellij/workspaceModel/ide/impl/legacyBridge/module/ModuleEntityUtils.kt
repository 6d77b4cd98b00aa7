// Stand-in for the platform's bridge from module entities to modules of the project that holds the storage.
package com.intellij.workspaceModel.ide.impl.legacyBridge.module

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.platform.workspace.jps.entities.ModuleEntity
import com.intellij.platform.workspace.storage.EntityStorage

object ModuleEntityUtils {
  /** The module of [entity] when [storage] is a snapshot of some project's model. */
  @JvmStatic fun findModule(entity: ModuleEntity, storage: EntityStorage): Module? {
    val owner = WorkspaceModel.projectOf(storage) ?: return null
    return ModuleBridge(entity.name, owner)
  }

  private data class ModuleBridge(override val name: String, override val project: Project) : Module
}
