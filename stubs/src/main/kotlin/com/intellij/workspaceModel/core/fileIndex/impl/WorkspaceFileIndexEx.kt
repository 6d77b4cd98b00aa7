// Stand-in for the platform's workspace file index implementation: the file sets are computed from the model's snapshot and kept until reset or a model change.
package com.intellij.workspaceModel.core.fileIndex.impl

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.platform.workspace.storage.EntityStorage
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.url.VirtualFileUrl
import com.intellij.workspaceModel.core.fileIndex.WorkspaceFileIndex
import com.intellij.workspaceModel.core.fileIndex.WorkspaceFileIndexContributor
import com.intellij.workspaceModel.core.fileIndex.WorkspaceFileKind
import com.intellij.workspaceModel.core.fileIndex.WorkspaceFileSet
import com.intellij.workspaceModel.core.fileIndex.WorkspaceFileSetData
import com.intellij.workspaceModel.core.fileIndex.WorkspaceFileSetRegistrar

class WorkspaceFileIndexEx(private val project: Project) : WorkspaceFileIndex {
  private var cached: List<WorkspaceFileSet>? = null
  private var cachedVersion = -1L

  /** Forgets the computed sets; the next query computes them again. */
  @Synchronized fun reset() { cached = null }

  @Synchronized fun fileSets(): List<WorkspaceFileSet> {
    val model = WorkspaceModel.getInstance(project)
    val version = model.modificationCount
    cached?.let { if (version == cachedVersion) return it }
    val sets = compute(model.currentSnapshot)
    cached = sets
    cachedVersion = version
    return sets
  }

  private fun compute(storage: EntityStorage): List<WorkspaceFileSet> {
    val sets = ArrayList<WorkspaceFileSet>()
    val registrar = object : WorkspaceFileSetRegistrar {
      override fun registerFileSet(root: VirtualFileUrl, kind: WorkspaceFileKind, entity: WorkspaceEntity, customData: WorkspaceFileSetData?) {
        sets += WorkspaceFileSet(root, true, kind, entity, customData, false)
      }
      override fun registerNonRecursiveFileSet(file: VirtualFileUrl, kind: WorkspaceFileKind, entity: WorkspaceEntity, customData: WorkspaceFileSetData?) {
        sets += WorkspaceFileSet(file, false, kind, entity, customData, false)
      }
      override fun registerExcludedRoot(excludedRoot: VirtualFileUrl, entity: WorkspaceEntity) {
        sets += WorkspaceFileSet(excludedRoot, true, null, entity, null, true)
      }
    }
    for (contributor in WorkspaceFileIndexContributor.EP_NAME.extensionList) {
      @Suppress("UNCHECKED_CAST")
      val c = contributor as WorkspaceFileIndexContributor<WorkspaceEntity>
      for (entity in storage.entities(c.entityClass)) c.registerFileSets(entity, registrar, storage)
    }
    // The platform's own sets: the content roots of modules, with their excluded URLs.
    for (root in storage.entities(com.intellij.platform.workspace.jps.entities.ContentRootEntity::class.java)) {
      registrar.registerFileSet(root.url, WorkspaceFileKind.CONTENT, root, null)
      for (excluded in root.excludedUrls) registrar.registerExcludedRoot(excluded.url, root)
    }
    return sets
  }

  private fun covering(file: VirtualFile): WorkspaceFileSet? {
    val url = file.url.trimEnd('/')
    // The innermost set wins: an excluded folder inside content is excluded, content inside an excluded folder is content.
    return fileSets().filter { set ->
      val root = set.root.url.trimEnd('/')
      url == root || set.recursive && url.startsWith("$root/")
    }.maxByOrNull { it.root.url.length }
  }

  override fun isInContent(file: VirtualFile): Boolean = covering(file)?.let { !it.excluded } ?: false
  override fun isExcluded(file: VirtualFile): Boolean = covering(file)?.excluded ?: false
}
