package com.jetbrains.rider.projectView.workspace

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.platform.backend.workspace.toVirtualFileUrl
import com.intellij.platform.backend.workspace.virtualFile
import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.url.VirtualFileUrl
import com.jetbrains.rider.model.RdProjectDescriptor
import com.jetbrains.rider.model.RdProjectFileDescriptor
import com.jetbrains.rider.model.RdProjectModelItemDescriptor
import com.jetbrains.rider.model.RdSolutionDescriptor
import com.jetbrains.rider.model.RdSolutionFolderDescriptor
import com.jetbrains.rider.model.RdUnloadProjectDescriptor
import com.jetbrains.rider.projectView.projectTemplates.utils.findParent

interface RiderEntitySource : EntitySource

/**
 * A node of the solution's project model: the solution, a solution folder, a project, a folder or
 * a file. Its id is the backend's id of the node.
 */
class ProjectModelEntity(
    val id: Int,
    val descriptor: RdProjectModelItemDescriptor,
    val url: VirtualFileUrl?,
    val parentEntity: ProjectModelEntity?,
    override val entitySource: EntitySource,
    val alternativeUrls: List<VirtualFileUrl> = emptyList()
) : WorkspaceEntity {
    val name: String get() = descriptor.name
    val childrenEntities: List<ProjectModelEntity> get() = findChildrenEntities(this)
    override fun toString(): String = "ProjectModelEntity($id, $name)"
}

/** A reference that stays valid while the entity is replaced by a newer copy with the same id. */
data class ProjectModelEntityReference(val id: Int)

fun ProjectModelEntity.toReference(): ProjectModelEntityReference = ProjectModelEntityReference(id)

fun ProjectModelEntity.getId(project: Project): Int? = id

fun ProjectModelEntity.getFile(): VirtualFile? = url?.virtualFile

fun ProjectModelEntity.isSolution(): Boolean = descriptor is RdSolutionDescriptor
fun ProjectModelEntity.isSolutionFolder(): Boolean = descriptor is RdSolutionFolderDescriptor
fun ProjectModelEntity.isProject(): Boolean = descriptor is RdProjectDescriptor
fun ProjectModelEntity.isUnloadedProject(): Boolean = descriptor is RdUnloadProjectDescriptor
fun ProjectModelEntity.isProjectFile(): Boolean = descriptor is RdProjectFileDescriptor

/** The project that holds this entity, or the entity itself when it is a project. */
fun ProjectModelEntity.containingProjectEntity(): ProjectModelEntity? = if (isProject()) this else findParent { it.isProject() }

fun WorkspaceModel.getProjectModelEntities(file: VirtualFile, project: Project): List<ProjectModelEntity> {
    val url = file.toVirtualFileUrl(virtualFileUrlManager)
    return currentSnapshot.entities(ProjectModelEntity::class.java).filter { it.url == url || url in it.alternativeUrls }.toList()
}

/** The entities registered for the file at [path]; none when no such file is known to the file system. */
fun WorkspaceModel.getProjectModelEntities(path: java.nio.file.Path, project: Project): List<ProjectModelEntity> {
    val file = com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByPath(path.toString()) ?: return emptyList()
    return getProjectModelEntities(file, project)
}

@JvmName("getProjectModelEntitiesOf")
fun getProjectModelEntities(workspaceModel: WorkspaceModel, file: VirtualFile, project: Project): List<ProjectModelEntity> =
    workspaceModel.getProjectModelEntities(file, project)

fun ProjectModelEntityReference.getProjectModelEntity(project: Project): ProjectModelEntity? =
    WorkspaceModel.getInstance(project).currentSnapshot.entities(ProjectModelEntity::class.java).firstOrNull { it.id == id }

/**
 * A file or folder to index apart from the project model; a recursive one covers its subtree, an
 * excluded one is left out.
 */
class FileSystemEntity(val url: VirtualFileUrl, val recursive: Boolean, val exclude: Boolean, override val entitySource: EntitySource) : WorkspaceEntity {
    companion object {
        fun create(url: VirtualFileUrl, recursive: Boolean, exclude: Boolean, entitySource: EntitySource): FileSystemEntity =
            FileSystemEntity(url, recursive, exclude, entitySource)
    }
}

fun WorkspaceModel.getProjectModelEntity(id: Int): ProjectModelEntity? =
    currentSnapshot.entities(ProjectModelEntity::class.java).firstOrNull { it.id == id }

val PROJECT_MODEL_ENTITIES: com.intellij.openapi.actionSystem.DataKey<List<ProjectModelEntity>> =
    com.intellij.openapi.actionSystem.DataKey.create("rider.projectModelEntities")

fun com.intellij.openapi.actionSystem.DataContext.getProjectModelEntities(): List<ProjectModelEntity> =
    getData(PROJECT_MODEL_ENTITIES) ?: emptyList()

fun Project.shouldBeIndexed(file: VirtualFile): Boolean =
    com.intellij.workspaceModel.core.fileIndex.WorkspaceFileIndex.getInstance(this).isInContent(file)

fun Project.shouldBeIndexedWithoutLibraries(file: VirtualFile): Boolean = shouldBeIndexed(file)

@JvmName("isSolutionOf")
fun isSolution(entity: ProjectModelEntity?): Boolean = entity?.isSolution() == true
@JvmName("isSolutionFolderOf")
fun isSolutionFolder(entity: ProjectModelEntity?): Boolean = entity?.isSolutionFolder() == true
