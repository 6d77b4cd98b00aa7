/*
 * Registers Rider project model entities with the workspace file index as non-recursive content
 * file sets of the Rider module. registerFileSets first filters entities through
 * isIncludedInIndex. It then drops entities that have no URL or that WorkspaceExcludeService
 * vetoes. Finally it registers the main URL and every alternative URL against the same module
 * data.
 */
package com.jetbrains.rider.projectView.indexing

import com.intellij.platform.workspace.storage.EntityStorage
import com.intellij.workspaceModel.core.fileIndex.WorkspaceFileIndexContributor
import com.intellij.workspaceModel.core.fileIndex.WorkspaceFileKind
import com.intellij.workspaceModel.core.fileIndex.WorkspaceFileSetRegistrar
import com.intellij.workspaceModel.ide.impl.legacyBridge.module.ModuleEntityUtils
import com.jetbrains.rider.model.RdImportDescriptor
import com.jetbrains.rider.model.RdProjectDescriptor
import com.jetbrains.rider.model.RdProjectFileDescriptor
import com.jetbrains.rider.model.RdProjectFolderDescriptor
import com.jetbrains.rider.model.RdSolutionDescriptor
import com.jetbrains.rider.model.RdUnloadProjectDescriptor
import com.jetbrains.rider.projectView.workspace.ProjectModelEntity
import com.jetbrains.rider.workspaceModel.WorkspaceExcludeService
import com.jetbrains.rider.workspaceModel.getRiderModuleEntity

class RiderWorkspaceFileIndexContributor : WorkspaceFileIndexContributor<ProjectModelEntity> {
    override val entityClass: Class<ProjectModelEntity> = ProjectModelEntity::class.java

    override fun registerFileSets(entity: ProjectModelEntity, registrar: WorkspaceFileSetRegistrar,
                                  storage: EntityStorage) {
        if(!entity.isIncludedInIndex())
            return
        val url = entity.url ?: return
        // Asserted non-null: a storage lacking the Rider module entity or its module throws
        // instead of skipping the entity.
        val riderModuleEntity = storage.getRiderModuleEntity()!!
        val module = ModuleEntityUtils.findModule(riderModuleEntity, storage)!!
        if (WorkspaceExcludeService.getInstance(module.project).isExcluded(url)) return

        registrar.registerNonRecursiveFileSet(url, WorkspaceFileKind.CONTENT, entity,
            RiderModuleRootData(module))

        // Each alternative URL gets its own set with the same entity and module data. For example,
        // an entity with a URL and two alternative URLs yields three non-recursive sets.
        entity.alternativeUrls.forEach {
            registrar.registerNonRecursiveFileSet(it, WorkspaceFileKind.CONTENT, entity,
                RiderModuleRootData(module))
        }
    }

    /**
     * Solutions count unless virtual, projects and unloaded projects unless directory based,
     * folders and files always, imports only when they are user imports, and any other descriptor
     * type never.
     */
    private fun ProjectModelEntity.isIncludedInIndex(): Boolean =
        when (val descriptor = descriptor) {
            is RdSolutionDescriptor -> !descriptor.isVirtual
            is RdProjectDescriptor -> !descriptor.directoryBased
            is RdUnloadProjectDescriptor -> !descriptor.directoryBased
            is RdProjectFolderDescriptor -> true
            is RdProjectFileDescriptor -> true
            is RdImportDescriptor -> descriptor.isUserImport
            else -> false
        }
}
