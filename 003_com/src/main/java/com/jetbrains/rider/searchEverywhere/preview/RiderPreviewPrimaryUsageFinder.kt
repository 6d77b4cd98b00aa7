/*
 * Finds the text range that a Search Everywhere preview should highlight in a file, by asking the
 * Rider backend through a per-client preview session. For a file backed by a document, it matches
 * the file to project-model entries whose parent project has a custom location, and builds one
 * preview key per entry. For each key it takes the range already cached in the session's
 * previewRanges, or else sends a blocking eager request. Only the first range found is used.
 * Behind a registry flag, the third uncached request also starts one background job that requests
 * previews for all items.
 */
package com.jetbrains.rider.searchEverywhere.preview

import com.intellij.ide.actions.searcheverywhere.SearchEverywherePreviewPrimaryUsageFinder
import com.intellij.openapi.Disposable
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.util.registry.Registry
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.psi.PsiFile
import com.intellij.usageView.UsageInfo
import com.jetbrains.rd.ide.model.RdFileProjectDataForPreview
import com.jetbrains.rider.editors.hasAnyBackendFeature
import com.jetbrains.rider.gotoType.RiderSearchEverywherePreviewCollector
import com.jetbrains.rider.model.RdCustomLocation
import com.jetbrains.rider.model.RdProjectFileDescriptor
import com.jetbrains.rider.projectView.projectTemplates.utils.findParent
import com.jetbrains.rider.projectView.workspace.getProjectModelEntities
import com.jetbrains.rider.projectView.workspace.isProject
import com.jetbrains.rider.projectView.workspace.shouldBeIndexed
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.time.TimeSource
import kotlin.time.measureTimedValue

class RiderPreviewPrimaryUsageFinder : SearchEverywherePreviewPrimaryUsageFinder {
  override fun findPrimaryUsageInfo(psiFile: PsiFile): Pair<UsageInfo, Disposable?>? {
    val project = psiFile.project

    // TODO Support non-document based entries? Should we just return the UsageInfo with empty range for them?
    val document = psiFile.viewProvider.document ?: return null
    val file = FileDocumentManager.getInstance().getFile(document) ?: return null

    val clientId = ClientSessionsUtil.getCurrentSession(project)
    val previewSessionManager = RiderPreviewSessionManager.getInstance(clientId)
    // Without a preview session there is nothing to ask the backend, so no usage is returned at
    // all.
    val previewSession = previewSessionManager.getOrCreatePreviewSession() ?: return null

    // Non-indexed files that have backend features skip the workspace-model lookup and get a
    // zero-length usage at offset 0 on a wrapper element.
    if (!project.shouldBeIndexed(file) && psiFile.hasAnyBackendFeature()) {
      return Pair(UsageInfo(RiderNonIndexedFileFakePsiElement(psiFile), 0, 0), null)
    }

    val model = WorkspaceModel.getInstance(project)
    val projectModelEntities = model.getProjectModelEntities(file, project)

    // TODO Support non-RdProjectFileDescriptor-s? How?
    // TODO How to synchronize this bit with RiderTechnologyAssociatedContributorsProvider?
    val fileAndParentDescriptors = projectModelEntities.mapNotNull {
      val fileDescriptor = it.descriptor as? RdProjectFileDescriptor ?: return@mapNotNull null
      // Entries with no enclosing project entity, or whose project has no descriptor, are dropped.
      val parentProjectEntity = it.findParent { it.isProject() } ?: return@mapNotNull null
      val parentDescriptor = parentProjectEntity.descriptor ?: return@mapNotNull null
      Pair(fileDescriptor, parentDescriptor)
    }

    // When no entry qualifies the result is null, unlike the empty-range case below, which still
    // yields a usage.
    if (fileAndParentDescriptors.isEmpty()) return null

    val ranges = fileAndParentDescriptors.mapNotNull { (fileDescriptor, parentDescriptor) ->
      @Suppress("UnstableApiUsage")
      val fileProjectDataForPreview: RdFileProjectDataForPreview? = when (val customLocation = parentDescriptor.location) {
        is RdCustomLocation -> @Suppress("UnstableApiUsage")
                               // A file without a canonical path drops only this entry, and
                               // parents with a non-custom location give null and are skipped.
                               RdFileProjectDataForPreview(customLocation.customLocation, file.canonicalPath ?: return@mapNotNull null, fileDescriptor.buildAction)
        else -> null
      }

      fileProjectDataForPreview ?: return@mapNotNull null

      // Uses the cached range if the backend already sent one, otherwise asks the backend and waits for the answer
      with(previewSession) {
        rdSession.previewRanges[fileProjectDataForPreview] ?: runBlockingCancellable {
          // Example: after two earlier eager requests, 2 + 1 = 3, so the third uncached lookup
          // launches the all-items request; setting allItemsPreviewGotRequested stops it from
          // launching again for this session.
          if (Registry.`is`("rider.search.everywhere.preview.do.dispatch.all.on.threshold")
              && eagerRequestsCount + 1 >= 3
              && !allItemsPreviewGotRequested) {
            lifetime.coroutineScope.launch(Dispatchers.Default) {
              previewSession.calculateKeysAndRequestPreviewForAllItems()
            }
            allItemsPreviewGotRequested = true
          }

          // Only cache misses reach this counter, because a cached range short-circuits the elvis
          // before this block runs.
          eagerRequestsCount++

          val (range, duration) = TimeSource.Monotonic.measureTimedValue {
            rdSession.eagerPreviewRequest.startSuspending(fileProjectDataForPreview)
          }
          // The time logged is the monotonic time spent waiting for the backend's answer.
          RiderSearchEverywherePreviewCollector.logBackendAsked(project, duration.inWholeMilliseconds)
          range
        }
      }
    }

    // mapNotNull is eager, so every entry's range is resolved, and every miss may block, even
    // though only the first one in the workspace-model order is used.
    val mostImportantRange = ranges.firstOrNull()

    // Qualifying entries that produced no range still give a zero-length usage at the start of the
    // file.
    if (mostImportantRange == null) return Pair(UsageInfo(psiFile, 0, 0), null)

    return Pair(UsageInfo(psiFile, mostImportantRange.startOffset, mostImportantRange.endOffset), null)
  }

}
