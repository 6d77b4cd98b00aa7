package com.jetbrains.rider.multiPlatform.xcAssets.assetFolder

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.jetbrains.rider.model.RdAddItemData
import com.jetbrains.rider.model.RdAddItemsCommand
import com.jetbrains.rider.model.RdExcludeItemsCommand
import com.jetbrains.rider.model.projectModelTasks
import com.jetbrains.rider.multiPlatform.RiderMultiPlatformBundle
import com.jetbrains.rider.projectView.solution
import com.jetbrains.rider.projectView.moveProviders.impl.createCommandRelativeToItem
import com.jetbrains.rider.projectView.views.waitForWorkspaceModelAndExecute
import com.jetbrains.rider.projectView.workspace.ProjectModelEntity
import com.jetbrains.rider.projectView.workspace.getId
import com.jetbrains.rider.projectView.workspace.getProjectModelEntities
import com.jetbrains.rider.util.idea.runCommandUnderProgress

/**
 * Returns null when the file maps to no entity or to more than one.
 */
fun getEntity(project: Project, virtualFile: VirtualFile): ProjectModelEntity? {
  return WorkspaceModel.getInstance(project).getProjectModelEntities(virtualFile, project).singleOrNull()
}

fun synchronizeFileWithWorkspaceModel(assetFolder: XcAssetFolder, project: Project, filesThatHaveToBeInProjectModel: List<String>) {
  // Deferred until the workspace model is ready, so the sync may run after this call returns.
  waitForWorkspaceModelAndExecute(project) {
    assetFolder.synchronizeItemsWithProjectModel(project, filesThatHaveToBeInProjectModel)
  }
}

/**
 * Synchronizes the project model with the files that should be in it.
 * By using this method, we can add or remove files from the folder.
 *
 * We collect all children entities of Asset Folder entity.
 * Then we compare them with files that have to be on disk:
 * 0. Mark that we need to include all files from [filesThatHaveToBeInProjectModel] to the folder entity.
 * 1. If child entity is already on disk then remove it from [filesThatHaveToBeInProjectModelClone],
 * 2. If child entity is not on disk then add to delete it from project model.
 *
 * Example 1:
 * [synchronizeItemsWithProjectModel] was invoked when file on disk ["ab.txt"]
 * Child entities of folder ["b.txt"]
 * [filesThatHaveToBeInProjectModelClone] ["ab.txt"]
 * [toDelete] []
 *
 * After first iteration of folder entity:
 * [filesThatHaveToBeInProjectModelClone] ["ab.txt"]
 * [toDelete] ["b.txt"]
 *
 * After add/delete resolving.
 * Command will be sent to delete "b.txt"
 *
 * Example 2:
 * [synchronizeItemsWithProjectModel] was invoked when file on disk ["b.txt"]
 * Child entities of folder []
 * [filesThatHaveToBeInProjectModelClone] ["b.txt"]
 * [toDelete] []
 *
 * After first iteration of folder entity:
 * [filesThatHaveToBeInProjectModelClone] ["b.txt"]
 * [toDelete] []
 *
 * After add/delete resolving.
 * Command will be sent to include b.txt.
 */
private fun XcAssetFolder.synchronizeItemsWithProjectModel(
  project: Project,
  filesThatHaveToBeInProjectModel: List<String>
) {
  // If the folder or its id is not in the project model, nothing is added or excluded.
  val folderEntity = getEntity(project, root) ?: return
  val folderId = folderEntity.getId(project) ?: return
  val projectModelTasks = project.solution.projectModelTasks

  // This copy is drained as children are matched, so whatever is left is missing from the model.
  // The caller's list stays unchanged, and duplicate names collapse to one.
  val filesThatHaveToBeInProjectModelClone = filesThatHaveToBeInProjectModel.toHashSet()
  val toDelete = mutableListOf<ProjectModelEntity>()
  // Children are matched by name only. Any child whose name is not in the list is excluded. For
  // example, list [a, b] and children [a, c] exclude c and include b.
  folderEntity.childrenEntities.forEach {
    if (filesThatHaveToBeInProjectModelClone.contains(it.name)) {
      filesThatHaveToBeInProjectModelClone.remove(it.name)
    }
    else {
      toDelete.add(it)
    }
  }

  // Entities without an id are silently skipped. If none have an id, no exclude command runs.
  val excludingItemIds = toDelete.mapNotNull { it.getId(project) }.toList()
  if (excludingItemIds.any()) {
    // The title is singular for one item and plural with a count otherwise.
    val excludeCommandText = if (excludingItemIds.size == 1) {
      RiderMultiPlatformBundle.message("rider.xcassets.command.exludeitem")
    }
    else {
      RiderMultiPlatformBundle.message("rider.xcassets.command.exludeitems", excludingItemIds.size)
    }
    // Exclusion is issued before inclusion.
    projectModelTasks.exclude.runCommandUnderProgress(RdExcludeItemsCommand(excludingItemIds), project, excludeCommandText,
                                                      isModal = false, throwFault = false)
  }

  // Names for which searchExistedFile gives null are dropped and never included.
  val toInclude = filesThatHaveToBeInProjectModelClone.mapNotNull { searchExistedFile(it) }
  // Each item is added under folderId, placed relative to the folder entity.
  val includingItems = toInclude.map { RdAddItemData(it.path, folderId, createCommandRelativeToItem(folderEntity, project), true) }
  if (includingItems.any()) {
    val includingTitle = if (includingItems.size == 1) {
      RiderMultiPlatformBundle.message("rider.xcassets.command.includeitem")
    }
    else {
      RiderMultiPlatformBundle.message("rider.xcassets.command.includeitems", includingItems.size)
    }
    projectModelTasks.addItems.runCommandUnderProgress(RdAddItemsCommand(includingItems), project, includingTitle,
                                                       isModal = false, throwFault = false)
  }
}
