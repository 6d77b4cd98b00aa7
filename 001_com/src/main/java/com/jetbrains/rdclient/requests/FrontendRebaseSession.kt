/*
 * Collects the document changes the frontend makes while a session is open, so that offsets inside
 * patch items computed on the backend can be shifted past those edits before the patches are
 * applied. As a synchronizer listener, the session appends each change to a history list. record
 * then marks an anchor's position in that history, and replay shifts offsets using only the later
 * changes to the same document. using keeps the session registered for the length of one action
 * and then reports. A conflict tracker and an optional caret tracker collect statistics along the
 * way.
 */
package com.jetbrains.rdclient.requests

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.logger
import com.jetbrains.rd.ide.document.DocumentSynchronizerListener
import com.jetbrains.rd.ide.document.DocumentSynchronizerListeners
import com.jetbrains.rd.ide.document.shiftOnePoint
import com.jetbrains.rd.ide.model.DocOffsetAndVirtualModel
import com.jetbrains.rd.ide.model.RdCaret
import com.jetbrains.rd.ide.model.RdCaretState
import com.jetbrains.rd.ide.model.RdCaretStateChange
import com.jetbrains.rd.ide.model.RdCaretStateSnapshot
import com.jetbrains.rd.ide.model.RdDocumentChange
import com.jetbrains.rd.ide.model.RdDocumentChangeBase
import com.jetbrains.rd.ide.model.RdEditorChange
import com.jetbrains.rd.ide.model.RdInitialCaretStateSnapshot
import com.jetbrains.rd.ide.model.RdPatchItem
import com.jetbrains.rd.ide.model.RdSelection
import com.jetbrains.rd.ide.model.RdSelectionChangeBase
import com.jetbrains.rd.tracing.SyncEventsLogger
import com.jetbrains.rd.util.string.printToString
import com.jetbrains.rdclient.diagnostics.CaretMovementTracker
import com.jetbrains.rdclient.diagnostics.ConflictTracker
import com.jetbrains.rdclient.editors.toEditorOrNull

/**
 * Records changes done by the frontend during an update process making possible to fix offsets inside patches computed on the backend
 * before they are actually applied. It includes only changes AFTER an anchor was recorded (in terms of patch processing, you need to call [record] first and process a patch after that).
 */
class FrontendRebaseSession
private constructor(private val conflictTracker: ConflictTracker,
                    private val caretMovementTracker: CaretMovementTracker?) : DocumentSynchronizerListener {
  companion object {
    private val logger = logger<FrontendRebaseSession>()

    /**
     * Removal and reporting happen in finally, so the listener is detached even if action throws.
     * Caret movements go to the conflict tracker before its summary is reported.
     */
    inline fun using(clientAppSession: ClientAppSession,
                     sessionType: SyncEventsLogger.RebaseSessionType,
                     action: (FrontendRebaseSession) -> Unit) {
      val conflictTracker = ConflictTracker(sessionType)
      val caretTracker = CaretMovementTracker()
      val session = createEmpty(sessionType, conflictTracker, caretTracker)
      try {
        DocumentSynchronizerListeners.getInstance(clientAppSession).addListener(session)
        action(session)
      } finally {
        DocumentSynchronizerListeners.getInstance(clientAppSession).removeListener(session)
        caretTracker.reportAllMovements(conflictTracker)
        conflictTracker.reportSummary()
      }
    }

    /**
     * Without a caret tracker, beforeApply does nothing.
     */
    fun createEmpty(
      sessionType: SyncEventsLogger.RebaseSessionType = SyncEventsLogger.RebaseSessionType.OTHER,
      conflictTracker: ConflictTracker = ConflictTracker(sessionType),
      caretMovementTracker: CaretMovementTracker? = null,
    ) = FrontendRebaseSession(
      conflictTracker, caretMovementTracker
    )
  }

  // Entries are only ever appended, never removed, so the indices kept in pointers stay valid for
  // the whole session.
  private val history = ArrayList<RdDocumentChange>()

  // anchor patch item -> index of the last history entry at the moment it was recorded
  private val pointers = LinkedHashMap<Any, Int>()

  override fun change(change: RdDocumentChange) {
    history += change
  }

  // Each variant uses the change itself as its anchor, so record must have been called with that
  // same change first. Otherwise rebaseOffset logs an error and returns the offsets unchanged.
  fun replay(change: RdSelectionChangeBase): RdSelectionChangeBase = when (change) {
    is RdCaretStateChange -> RdCaretStateChange(
      change.rebaseCaretState(change.oldState),
      change.rebaseCaretState(change.newState),
      change.editorId)
    is RdCaretStateSnapshot -> RdCaretStateSnapshot(
      change.rebaseCaretState(change.state),
      change.editorId)
    is RdInitialCaretStateSnapshot -> RdInitialCaretStateSnapshot(
      change.rebaseCaretState(change.state),
      change.editorId
    )
    else -> error("Unsupported selection change: $this")
  }

  // Caret ids and the primary caret id are kept, and only the caret offsets and selection bounds
  // are shifted.
  private fun RdPatchItem.rebaseCaretState(state: RdCaretState) =
    RdCaretState(state.primaryCaretId, state.carets.map {
      RdCaret(it.id,
              rebaseOffsetAndModel(it.offset),
              RdSelection(
                rebaseOffset(it.selection.start),
                rebaseOffset(it.selection.end))
      )
    })

  // Only the document offset moves; the virtual delta and the leaning flag are copied as they are.
  private fun RdPatchItem.rebaseOffsetAndModel(model: DocOffsetAndVirtualModel): DocOffsetAndVirtualModel {
    val offset = rebaseOffset(model.offset)
    return DocOffsetAndVirtualModel(offset, model.virtualDelta, model.logicalLeansForward)
  }

  fun replay(change: RdDocumentChange): RdDocumentChange {
    // A change that replaces the whole text is returned as is, with no rebasing.
    if (change.isWholeTextReplaced == true) {
      return change
    }

    // The offset, moveOffset and oldDocumentLength are all shifted against the history recorded
    // after this change's anchor.
    return RdDocumentChange(change.rebaseOffset(change.offset),
                            change.rebaseOffset(change.moveOffset),
                            change.newText,
                            change.oldText,
                            change.modificationKind,
                            change.rebaseOffset(change.oldDocumentLength),
                            change.text,
                            change.isWholeTextReplaced, change.documentId)
  }

  // Example: if the anchor was recorded when history held 3 entries, its index is 2. Only entries
  // 3 and later that belong to the anchor's document then shift the offset. An anchor recorded
  // with empty history has index -1, so every matching entry counts.
  private fun RdPatchItem.rebaseOffset(offset: Int): Int {
    val index = pointers[this]

    if (index == null) {
      logger.error("Can not find anchor patch item in the history: ${printToString()}")
      return offset
    }

    // Filtering by the anchor's document id keeps edits in other documents from moving this
    // offset.
    val editorId = when (this) {
      is RdDocumentChangeBase -> this.documentId
      is RdEditorChange -> this.editorId.documentId
      else -> error("Unknown anchor: ${printToString()}")
    }

    val changesAfterAnchor = history.filterIndexed { i, c ->
      i > index && c.documentId == editorId
    }

    // filterIndexed keeps history order, so the changes are applied to the offset in the order
    // they arrived.
    val newOffset = shiftOnePoint(changesAfterAnchor, offset)

    if (newOffset != offset) {
      logger.trace("Offset was rebased: $offset -> $newOffset for change ${this@rebaseOffset.javaClass.simpleName}")
    }

    return newOffset
  }

  // Recording the same anchor again overwrites its earlier position. Lookup depends on the
  // anchor's equals and hashCode.
  fun record(anchor: RdPatchItem) {
    pointers[anchor] = history.size - 1
  }

  // Only selection changes whose editor still resolves and is not disposed get tracked, so their
  // caret movement can be reported when the session ends.
  fun beforeApply(patches: List<RdPatchItem>) {
    val tracker = caretMovementTracker ?: return
    patches.filterIsInstance<RdSelectionChangeBase>().forEach { change ->
      change.editorId.toEditorOrNull()?.let { editor ->
        if (!editor.isDisposed) {
          tracker.trackEditor(editor)
        }
      }
    }
  }

  // These counts feed the conflict tracker's summary, which using reports when it finishes.
  fun trackConflict(request: FrontendAsyncRequest?, conflicts: Int) {
    conflictTracker.trackConflict(request, conflicts)
  }

  fun trackRestoredChanges(count: Int) {
    conflictTracker.trackRestoredChanges(count)
  }
}
