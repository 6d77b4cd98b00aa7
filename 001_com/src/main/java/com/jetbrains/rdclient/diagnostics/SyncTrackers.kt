package com.jetbrains.rdclient.diagnostics

import com.intellij.openapi.editor.Editor
import com.jetbrains.rd.tracing.SyncEventsLogger
import com.jetbrains.rdclient.requests.FrontendAsyncRequest

/** Counts the requests a rebase undid and restored, and reports them once the rebase is over. */
class ConflictTracker(private val sessionType: SyncEventsLogger.RebaseSessionType) {
  var conflicts: Int = 0
    private set
  var restoredChanges: Int = 0
    private set
  private var caretMovements = 0

  fun trackConflict(request: FrontendAsyncRequest?, conflicts: Int) { this.conflicts += conflicts }
  fun trackRestoredChanges(count: Int) { restoredChanges += count }
  fun trackCaretMovement(distance: Int) { if (distance != 0) caretMovements++ }

  fun reportSummary() {
    if (conflicts > 0 || restoredChanges > 0) SyncEventsLogger.logConflicts(sessionType, conflicts, restoredChanges)
  }
}

class CaretMovementTracker {
  private val offsets = LinkedHashMap<Editor, Int>()

  fun trackEditor(editor: Editor) { offsets.putIfAbsent(editor, editor.caretModel.offset) }

  fun reportAllMovements(conflictTracker: ConflictTracker) {
    for ((editor, offset) in offsets) {
      if (editor.isDisposed) continue
      val distance = editor.caretModel.offset - offset
      conflictTracker.trackCaretMovement(distance)
      if (distance != 0) SyncEventsLogger.logCaretMovement(distance)
    }
    offsets.clear()
  }
}
