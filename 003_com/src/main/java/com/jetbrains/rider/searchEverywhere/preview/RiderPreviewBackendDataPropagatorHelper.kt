/*
 * Turns a Search Everywhere result into per-project file records and sends them to the backend
 * preview session. For each found item, doMakeDataForPropagation resolves the item to its file and
 * finds every project that includes that file. It emits one record for each such project that has
 * a custom location. The session merges the records for all items and then calls doPropagate once.
 * doPropagate fires that list on the current client's preview session.
 */
package com.jetbrains.rider.searchEverywhere.preview

import com.intellij.ide.actions.searcheverywhere.PSIPresentationBgRendererWrapper
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereFoundElementInfo
import com.intellij.navigation.PsiElementNavigationItem
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.intellij.util.concurrency.annotations.RequiresReadLock
import com.jetbrains.rd.ide.model.RdFileProjectDataForPreview
import com.jetbrains.rider.model.RdCustomLocation
import com.jetbrains.rider.model.RdProjectFileDescriptor
import com.jetbrains.rider.projectView.projectTemplates.utils.findParent
import com.jetbrains.rider.projectView.workspace.getProjectModelEntities
import com.jetbrains.rider.projectView.workspace.isProject
import com.jetbrains.rider.projectView.workspace.isProjectFile

class RiderPreviewBackendDataPropagatorHelper(private val project: Project) {

    @RequiresReadLock
    @RequiresBackgroundThread
    fun doMakeDataForPropagation(foundElementInfo: SearchEverywhereFoundElementInfo): List<RdFileProjectDataForPreview> {
        // Elements that have no PSI form give no records.
        val psiElement: PsiElement = PSIPresentationBgRendererWrapper.toPsi(foundElementInfo.element) ?: return emptyList()
        // A file result is used as it is, and a navigation item is followed to its target's
        // containing file. Anything else gives no records.
        val file = (psiElement as? PsiFile) ?: (psiElement as? PsiElementNavigationItem)?.targetElement?.containingFile ?: return emptyList()
        // A file with no document, or whose document has no backing virtual file, gives no
        // records.
        val virtualFile = file.viewProvider.document?.let { FileDocumentManager.getInstance().getFile(it) } ?: return emptyList()

        // One file can be included in several projects, so several project-file entities can
        // match. Only those entities are kept.
        val relevantEntities = WorkspaceModel.getInstance(project).getProjectModelEntities(virtualFile, project)
            .filter { it.isProjectFile() }

        // Each entity is paired with the project entity that findParent finds above it. For
        // example, a file linked into two projects with custom locations yields two records. Pairs
        // with no project, a non-custom location, or another kind of descriptor are dropped.
        return relevantEntities
            .zip(relevantEntities.map { entity -> entity.findParent { it.isProject() } })
            .mapNotNull { (projectFileEntity, projectEntity) ->
                (projectEntity?.descriptor?.location as? RdCustomLocation)?.let { location ->
                    val customLocation = location.customLocation
                    // Files without a canonical path give no records.
                    virtualFile.canonicalPath?.let { path ->
                        (projectFileEntity.descriptor as? RdProjectFileDescriptor)?.let { fileDescriptor ->
                            RdFileProjectDataForPreview(customLocation, path, fileDescriptor.buildAction)
                        }
                    }
                }
            }
    }

    @RequiresBackgroundThread
    fun doPropagate(data: List<RdFileProjectDataForPreview>) {
        // When no preview session exists, nothing is sent.
        val previewSession = RiderPreviewSessionManager.getInstance(ClientSessionsUtil.getCurrentSession(project)).getOrCreatePreviewSession()
        previewSession?.rdSession?.apply {
            requestPreviewsForSlice?.fire(data.toTypedArray())
        }
    }
}
