/*
 * Turns each FileSystemEntity in the workspace model into file index entries for the Rider module.
 * A URL vetoed by WorkspaceExcludeService gets nothing, an entity flagged exclude becomes an
 * excluded root, and any other entity becomes a content file set, recursive or not as the entity
 * says.
 */
package com.jetbrains.rider.projectView.indexing

import com.intellij.platform.workspace.storage.EntityStorage
import com.intellij.workspaceModel.core.fileIndex.WorkspaceFileIndexContributor
import com.intellij.workspaceModel.core.fileIndex.WorkspaceFileKind
import com.intellij.workspaceModel.core.fileIndex.WorkspaceFileSetRegistrar
import com.intellij.workspaceModel.ide.impl.legacyBridge.module.ModuleEntityUtils
import com.jetbrains.rider.projectView.workspace.FileSystemEntity
import com.jetbrains.rider.workspaceModel.WorkspaceExcludeService
import com.jetbrains.rider.workspaceModel.getRiderModuleEntity

class RiderFileSystemIndexContributor : WorkspaceFileIndexContributor<FileSystemEntity> {
    override val entityClass: Class<FileSystemEntity> = FileSystemEntity::class.java

    override fun registerFileSets(entity: FileSystemEntity, registrar: WorkspaceFileSetRegistrar,
                                  storage: EntityStorage) {
        val url = entity.url
        // Both lookups are asserted non-null, so a storage without the Rider module entity, or one
        // whose module can't be found, throws here.
        val riderModuleEntity = storage.getRiderModuleEntity()!!
        val module = ModuleEntityUtils.findModule(riderModuleEntity, storage)!!
        // This check comes first, so an excluded URL registers nothing at all, not even an
        // excluded root.
        if (WorkspaceExcludeService.getInstance(module.project).isExcluded(url)) return
        if (entity.exclude) {
            registrar.registerExcludedRoot(url, entity)
            return
        }

        if (entity.recursive) {
            registrar.registerFileSet(url, WorkspaceFileKind.CONTENT, entity,
                RiderModuleRootData(module))
        } else {
            registrar.registerNonRecursiveFileSet(url, WorkspaceFileKind.CONTENT, entity,
                RiderModuleRootData(module))
        }
    }
}
