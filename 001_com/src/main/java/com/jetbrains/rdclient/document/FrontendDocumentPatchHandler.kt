package com.jetbrains.rdclient.document

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.ide.document.PatchEngineDocumentSynchronizer
import com.jetbrains.rd.ide.model.RdDocumentChange
import com.jetbrains.rd.ide.model.RdDocumentChangeBase
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.ide.model.RdPatchDocumentVersion
import com.jetbrains.rd.ide.model.RdResetDocumentChange
import com.jetbrains.rdclient.engine.handlers.FrontendRdPatchHandlerContext
import com.jetbrains.rdclient.engine.handlers.FrontendRdPatchItemHandler
import com.jetbrains.rdclient.requests.PatchItemOperationType

/**
 * Applies the document items of patches to the session's synchronised documents: a change is applied
 * as it is, or undone (its inverse applied) on a rollback; versions are checked and set on the
 * document's synchronizer.
 */
class FrontendDocumentPatchHandler : FrontendRdPatchItemHandler<RdPatchDocumentVersion, RdDocumentChangeBase> {
  private fun synchronizer(session: ClientAppSession, version: RdPatchDocumentVersion) =
    FrontendDocumentHost.getInstance(session).let { host -> host.getDocument(version.documentId)?.let { host.getSynchronizer(it) } }

  override fun validate(version: RdPatchDocumentVersion, context: FrontendRdPatchHandlerContext): Boolean =
    synchronizer(context.session, version)?.version?.let { it == version.version } ?: true

  override fun update(version: RdPatchDocumentVersion, context: FrontendRdPatchHandlerContext) {
    synchronizer(context.session, version)?.resetVersion(version.version)
  }

  override fun getActualVersion(version: RdPatchDocumentVersion, session: ClientAppSession): RdPatchDocumentVersion? =
    synchronizer(session, version)?.let { RdPatchDocumentVersion(it.version, version.documentId) }

  override fun apply(item: RdDocumentChangeBase, context: FrontendRdPatchHandlerContext) {
    val host = FrontendDocumentHost.getInstance(context.session)
    val synchronizer = host.getDocument(item.documentId)?.let { host.getSynchronizer(it) } ?: return
    val rollback = context.operationType == PatchItemOperationType.Rollback || context.operationType == PatchItemOperationType.SoftRollback
    val change = when {
      rollback && item is RdDocumentChange -> inverse(item)
      context.operationType == PatchItemOperationType.Redo && item is RdDocumentChange -> rebased(item, synchronizer, context)
      else -> item
    }
    if (change is RdResetDocumentChange && rollback) return
    // Redoing a request records its changes again, so they are applied as local edits.
    synchronizer.receiveDocumentChange(change, forceRecordPatch = context.operationType == PatchItemOperationType.Redo)
  }

  private val rebasedChanges = java.util.WeakHashMap<FrontendRdPatchHandlerContext, MutableMap<RdDocumentId, Map<RdDocumentChange, RdDocumentChange>>>()

  private fun rebased(change: RdDocumentChange, synchronizer: PatchEngineDocumentSynchronizer, context: FrontendRdPatchHandlerContext): RdDocumentChange {
    val from = context.patch.expectedItemVersions.filterIsInstance<RdPatchDocumentVersion>().firstOrNull { it.documentId == change.documentId }?.version ?: return change
    val moved = rebasedChanges.getOrPut(context) { mutableMapOf() }.getOrPut(change.documentId) {
      val own = context.patch.changes.filterIsInstance<RdDocumentChange>().filter { it.documentId == change.documentId }
      val shifter = synchronizer.createRangeShifter()
      val grown = synchronizer.document.textLength - (own.firstOrNull()?.oldDocumentLength ?: 0)
      own.associateWith { c ->
        RdDocumentChange(shifter.shift(c.offset, from), shifter.shift(c.moveOffset, from), c.newText, c.oldText, c.modificationKind,
                         c.oldDocumentLength + grown, c.text, c.isWholeTextReplaced, c.documentId)
      }
    }
    return moved[change] ?: change
  }

  private fun inverse(change: RdDocumentChange) = RdDocumentChange(
    change.offset, change.offset, change.oldText, change.newText, change.modificationKind,
    change.oldDocumentLength - change.oldText.length + change.newText.length, null, change.isWholeTextReplaced, change.documentId)
}
