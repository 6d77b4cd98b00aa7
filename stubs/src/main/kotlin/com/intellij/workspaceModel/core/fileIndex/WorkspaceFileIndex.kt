// Stand-in for the platform's workspace file index: the contributors registered under workspaceModel.fileIndexContributor turn entities into content and excluded roots.
package com.intellij.workspaceModel.core.fileIndex

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.platform.workspace.storage.EntityStorage
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.url.VirtualFileUrl
import com.intellij.workspaceModel.core.fileIndex.impl.WorkspaceFileIndexEx

enum class WorkspaceFileKind { CONTENT, CUSTOM }

interface WorkspaceFileSetData

interface WorkspaceFileSetRegistrar {
  fun registerFileSet(root: VirtualFileUrl, kind: WorkspaceFileKind, entity: WorkspaceEntity, customData: WorkspaceFileSetData?)
  fun registerNonRecursiveFileSet(file: VirtualFileUrl, kind: WorkspaceFileKind, entity: WorkspaceEntity, customData: WorkspaceFileSetData?)
  fun registerExcludedRoot(excludedRoot: VirtualFileUrl, entity: WorkspaceEntity)
}

interface WorkspaceFileIndexContributor<E : WorkspaceEntity> {
  val entityClass: Class<E>
  fun registerFileSets(entity: E, registrar: WorkspaceFileSetRegistrar, storage: EntityStorage)

  companion object {
    @JvmField val EP_NAME = ExtensionPointName<WorkspaceFileIndexContributor<*>>("com.intellij.workspaceModel.fileIndexContributor")
  }
}

/** One registered set: a root, whether it covers its subtree, its kind and data; or an excluded root. */
data class WorkspaceFileSet(val root: VirtualFileUrl, val recursive: Boolean, val kind: WorkspaceFileKind?, val entity: WorkspaceEntity,
                            val data: WorkspaceFileSetData?, val excluded: Boolean)

interface WorkspaceFileIndex {
  fun isInContent(file: VirtualFile): Boolean
  fun isExcluded(file: VirtualFile): Boolean

  companion object {
    private val KEY = Key.create<WorkspaceFileIndexEx>("standin.WorkspaceFileIndex")
    @JvmStatic fun getInstance(project: Project): WorkspaceFileIndex = synchronized(project) {
      project.getUserData(KEY) ?: WorkspaceFileIndexEx(project).also { project.putUserData(KEY, it) }
    }
  }
}
