/*
 * Resolves the file behind a goto result for Rider project-file document ids, and falls back to
 * the base host for any other id type.
 */
package com.jetbrains.rider.gotoType

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.platform.backend.workspace.virtualFile
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rdclient.gotoType.GotoHost
import com.jetbrains.rider.model.RdProjectFileDocumentId
import com.jetbrains.rider.projectView.workspace.getProjectModelEntity

class RiderGotoHost(private val project: Project) : GotoHost(project) {
  override fun getItemContainingFile(documentId: RdDocumentId): VirtualFile? {
    val rdProjectFileDocumentId = documentId as? RdProjectFileDocumentId ?: return super.getItemContainingFile(documentId)

    val customizers = GotoCustomizer.EP.extensionList
    // If any registered customizer claims the path as a target in the project, the base lookup is
    // used instead of the workspace model.
    if (customizers.any { it.isGotoTargetInProject(project, rdProjectFileDocumentId.filePath) }) {
      return super.getItemContainingFile(documentId)
    }

    // Null when the model has no entity for the element id or the entity has no url.
    return WorkspaceModel.getInstance(project).getProjectModelEntity(rdProjectFileDocumentId.projectModelElementId)?.url?.virtualFile
  }
}
