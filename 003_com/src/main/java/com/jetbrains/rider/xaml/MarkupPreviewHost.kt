/*
 * Runs a caller's callback with the preview platform kind of one document. It first waits on the
 * solution's backend-loaded flag, then sends a single request through the markup preview model.
 * The caller's lifetime bounds both the wait and the request.
 */
package com.jetbrains.rider.xaml

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.jetbrains.rd.framework.impl.startAndAdviseSuccess
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.adviseUntil
import com.jetbrains.rider.model.PreviewPlatformKind
import com.jetbrains.rider.model.markupPreviewModel
import com.jetbrains.rider.projectView.SolutionLifecycleHost
import com.jetbrains.rider.projectView.solution

/**
 * Asks the backend for the preview platform of a document once the backend is loaded.
 */
@Service(Service.Level.PROJECT)
class MarkupPreviewHost(private val project: Project) {
  fun executeWithPreviewPlatform(lifetime: Lifetime,
                                 documentId: RdDocumentId,
                                 callback: (PreviewPlatformKind) -> Unit) {
    SolutionLifecycleHost.getInstance(project).isBackendLoaded
      .adviseUntil(lifetime) {
        // Returning false while the backend is not loaded keeps the subscription alive, so the
        // request waits for a later true value instead of being dropped.
        if (!it) return@adviseUntil false
        project.solution.markupPreviewModel.getPreviewPlatform
          .startAndAdviseSuccess(lifetime, documentId) {
            callback(it)
          }

        // Returning true ends the subscription, so one call of this method sends the request at
        // most once.
        true
      }
  }
}
