/*
 * Keeps an editor Document and a patch engine in step by giving every document state a version and
 * sending each local edit out as a versioned change. Local edits arrive through documentChanged,
 * which converts the event, advances the version, records it in the DocumentLog and, unless a
 * remote change is being applied, pushes it through sendChange. Remote changes enter through
 * receiveDocumentChange, which raises backendUpdateInProgressMarker and applies the change under a
 * write action. The edit fires documentChanged again, so the version and log are updated there but
 * nothing is echoed back. DocumentVersionHolder and DocumentLog are the shared state that both
 * paths advance.
 */
package com.jetbrains.rd.ide.document

import com.intellij.openapi.application.EDT
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.ex.PrioritizedDocumentListener
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.editor.impl.event.DocumentEventImpl
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.util.TextRange
import com.intellij.util.LocalTimeCounter
import com.intellij.util.concurrency.ThreadingAssertions
import com.intellij.util.getApplication
import com.jetbrains.rd.ide.model.AbstractDocumentVersion
import com.jetbrains.rd.ide.model.RdDocumentChange
import com.jetbrains.rd.ide.model.RdDocumentChangeBase
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.ide.model.RdDocumentModel
import com.jetbrains.rd.ide.model.RdDocumentVersion
import com.jetbrains.rd.ide.model.RdPatchDocumentVersion
import com.jetbrains.rd.ide.model.RdResetDocumentChange
import com.jetbrains.rd.ide.model.RdTextModificationKind
import com.jetbrains.rd.ide.requests.PatchEngine
import com.jetbrains.rd.ide.requests.RdPatchEngine
import com.jetbrains.rd.platform.util.IDocumentRangeShifter
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.string.printToString
import kotlin.math.max
import kotlin.math.min
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PatchEngineDocumentSynchronizer(
  override val documentLifetime: Lifetime,
  override val document: Document,
  override val modelDocument: RdDocumentModel,
  override val documentId: RdDocumentId,
  private val versionHolder: DocumentVersionHolder,
  private val engine: PatchEngine,
  private val sendDocumentText: Boolean,
  private val forceWrite: Boolean
) : PrioritizedDocumentListener, DocumentSynchronizer {
  companion object {
    /**
     * Shared by all instances and bumped once per constructor, so each synchronizer gets its own
     * number in its logger category.
     */
    private var debugId: Int = 0
  }

  /**
   * True only while a remote change is being applied without forceRecordPatch; onDocumentChange
   * and applyExpectedChange read it to decide whether to send.
   */
  private var backendUpdateInProgressMarker: Boolean = false

  override val version: RdDocumentVersion
    get() = versionHolder.version

  private val logger: Logger

  private val documentLog = DocumentLog(true)

  init {
    // Runs on the EDT every ten seconds until documentLifetime's coroutine scope ends.
    documentLifetime.coroutineScope.launch(Dispatchers.EDT) {
      while (true) {
        delay(10.seconds)
        documentLog.updateLastKnownVersion(lastKnownVersion)
      }
    }

    logger = Logger.getInstance("#com.jetbrains.rd.ide.document.Document#${debugId++}(${createLogCategory(documentId)})")

    // The nested disposable detaches this listener when documentLifetime terminates.
    document.addDocumentListener(this, documentLifetime.createNestedDisposable())
  }

  fun sendInitialTextChange() {
    val oldVersion = versionHolder.version
    // The reset change is logged only when the version actually moved, but it is sent either way;
    // sendChange still drops it if the previous and current versions are equal.
    val isChanged = versionHolder.incrementVersion(document.modificationStamp)

    val documentChange = RdResetDocumentChange(document.text, versionHolder.version, oldVersion, documentId)
    if (isChanged) documentLog.addOrUpdate(versionHolder.version, documentChange)

    if (logger.isTraceEnabled) {
      logger.trace("[file] sendInitialTextChange: send RdResetDocumentChange by engine. documentId=${documentId.toDebugString()}, newVersion=${versionHolder.version}")
    }
    sendChange(documentChange)
  }

  fun updateDocumentLog(change: RdDocumentChangeBase) {
    versionHolder.incrementVersion(document.modificationStamp)
    documentLog.add(version, change)
  }

  /**
   * With forceRecordPatch the marker stays false, so the document events raised by the change are
   * sent on like local edits.
   */
  fun receiveDocumentChange(change: RdDocumentChangeBase, forceRecordPatch: Boolean = false) {
    try {
      backendUpdateInProgressMarker = !forceRecordPatch

      if (change is RdDocumentChange) {
        val expectedRollbackTextLength = change.oldDocumentLength
        // A plain change only makes sense against the text length it was made from; a mismatch
        // throws before anything is written, and the finally block still clears the marker.
        check(document.textLength == expectedRollbackTextLength) { "expected document length: $expectedRollbackTextLength, but actual length: ${document.textLength}" }
      }

      if (logger.isTraceEnabled) {
        logger.trace("Applying client document change: ${change.printToString()}, document length: ${document.textLength}")
      }
      getApplication().runWriteAction(Runnable {
        applyChangeInCommand(this, change, forceRecordPatch)
      })
    }
    finally {
      backendUpdateInProgressMarker = false
    }
  }

  // Temporarily lifts the read-only flag when writing is forced
  private fun applyChangeWithForceWrite(change: RdDocumentChangeBase) {
    // Read-only is restored in the finally block even if applying the change throws.
    if (forceWrite && !document.isWritable) {
      document.setReadOnly(false)
      try {
        applyChange(change)
      }
      finally {
        document.setReadOnly(true)
      }
    }
    else {
      applyChange(change)
    }
  }

  private fun applyChange(change: RdDocumentChangeBase) {
    // The version the document should reach once the change is applied, computed before the edit
    // can move it.
    val nextVersion = nextVersion(versionHolder.version)
    when (change) {
      is RdResetDocumentChange -> applyResetChange(nextVersion, change)

      is RdDocumentChange -> {
        applyTextChange(change)
        applyExpectedChange(nextVersion, change)
      }

      else -> logger.error(IllegalStateException("Unknown document change type: $change"))
    }
  }

  private fun applyResetChange(nextVersion: RdDocumentVersion, change: RdResetDocumentChange) {
    // If the incoming reset carries exactly the next version and the same text, the text is left
    // alone and only the version and log are advanced.
    if (isReceivingChange
        && nextVersion == change.version
        && document.textLength == change.text.length
        && document.text == change.text) {
      versionHolder.incrementVersion(document.modificationStamp)
      documentLog.addOrUpdate(versionHolder.version, change)
    }
    else {
      // Outside a remote update, the version is first rolled back to the state the reset was based
      // on.
      if (!isReceivingChange) {
        resetVersion(change.previousVersion)
      }

      document.setText(change.text)
      // setText raises documentChanged, which may advance the version; resetting afterwards pins
      // it to the version the change names and trims the log to match.
      resetVersion(change.version)
    }
  }

  private fun applyTextChange(change: RdDocumentChange) {
    val offset = change.offset
    val newText = change.newText
    val lengthToReplace = change.oldText.length
    val isWholeTextReplaced = change.isWholeTextReplaced

    if (isWholeTextReplaced == true) {
      // The text before offset, the new fragment and the text after the replaced range are joined
      // and set in one call.
      val text = document.getText(TextRange(0, offset)) + newText + document.getText(TextRange(offset + lengthToReplace, document.textLength))
      document.setText(text)
      return
    }

    // A pure insertion marked LeftSide is replayed as a replace of the one character after offset;
    // for example offset 3, newText "ab" and character x at 3 replace [3,4) with "abx". At the
    // document end the range is empty.
    if (change.oldText.isEmpty() && change.modificationKind == RdTextModificationKind.LeftSide) {
      val newDocumentText = newText + document.getText(TextRange(offset, min(document.textLength, offset + 1)))
      document.replaceString(offset, min(document.textLength, offset + 1), newDocumentText)
    }
    else if (change.oldText.isEmpty() && change.modificationKind == RdTextModificationKind.RightSide) {
      // The RightSide case mirrors this with the character before offset, so [offset-1, offset)
      // holding y becomes y followed by newText.
      val newDocumentText = document.getText(TextRange(max(0, offset - 1), offset)) + newText
      document.replaceString(max(0, offset - 1), offset, newDocumentText)
    }
    else {
      if (document is DocumentImpl) {
        // The DocumentImpl overload also carries the change's moveOffset and a fresh modification
        // timestamp.
        document.replaceString(offset, offset + lengthToReplace, change.moveOffset, newText, LocalTimeCounter.currentTime(), false)
      }
      else {
        document.replaceString(offset, offset + lengthToReplace, newText)
      }
    }
  }

  private fun applyExpectedChange(expectedVersion: RdDocumentVersion, change: RdDocumentChange) {
    // documentChanged normally fires during applyTextChange and has already reached the expected
    // version, so nothing more is needed.
    if (versionHolder.version == expectedVersion) {
      return
    }

    // If no event advanced the version, it is advanced, logged and possibly sent here, matching
    // onDocumentChange.
    if (nextVersion(versionHolder.version) == expectedVersion) {
      // increment version of document after applying change
      versionHolder.incrementVersion(document.modificationStamp)
      DocumentSynchronizerListeners.getInstance(engine).change(change)
      documentLog.addOrUpdate(versionHolder.version, change)

      if (backendUpdateInProgressMarker) {
        if (logger.isTraceEnabled) {
          logger.trace("Skip processing document change from client side. Change event = ${printSafeData(change)}, Version: ${versionHolder.version}")
        }
      }
      else {
        if (logger.isTraceEnabled) {
          logger.trace("Document was changed from client side. Change event = ${printSafeData(change)}, Version: ${versionHolder.version}, Document length: ${document.textLength}")
        }
        sendChange(change)
      }
    }
    else {
      // Any other gap between the current and expected version is reported, not corrected.
      logger.error(IllegalStateException("Unexpected document and versions state. expectedVersion=$expectedVersion, currentVersion=${versionHolder.version}, change=${printSafeData(change)}."))
    }
  }

  fun updateLastKnownVersion(version: RdDocumentVersion) {
    documentLog.updateLastKnownVersion(version)
  }

  override fun beforeDocumentChange(event: DocumentEvent) {
    // empty
  }

  override val priority: Int
    get() = 39

  val lastKnownVersion: RdDocumentVersion
    get() = documentLog.lastKnownVersion

  override val isReceivingChange: Boolean
    get() {
      // The marker is read without synchronization, so callers must be on the EDT.
      ThreadingAssertions.assertEventDispatchThread()
      return backendUpdateInProgressMarker
    }

  override fun documentChanged(event: DocumentEvent) {
    val change = toRdDocumentChange(event)
    this.onDocumentChange(change) { printSafeData(event) }
  }

  private fun onDocumentChange(change: RdDocumentChange, diagnosticData: () -> String) {
    // Every document event advances the version, including ones caused by remote changes, so the
    // log stays complete.
    versionHolder.incrementVersion(document.modificationStamp)
    DocumentSynchronizerListeners.getInstance(engine).change(change)
    documentLog.addOrUpdate(versionHolder.version, change)

    if (backendUpdateInProgressMarker) {
      if (logger.isTraceEnabled) {
        logger.trace("Skip processing document change from client side. Change event = ${diagnosticData()}, Version: ${versionHolder.version}")
      }
    }
    else {
      if (logger.isTraceEnabled) {
        logger.trace("Document was changed from client side. Change event = ${diagnosticData()}, Version: ${versionHolder.version}, Document length: ${document.textLength}")
      }
      sendChange(change)
    }
  }

  // For pure insertions, tells on which side of the original range the text was inserted
  private fun toRdDocumentChange(event: DocumentEvent): RdDocumentChange {
    // Only pure insertions carried by DocumentEventImpl get a side: if the initial start offset is
    // before the offset, for example 4 versus 5, it is RightSide; if the initial range reaches
    // past the offset, it is LeftSide.
    val kind = if (event.oldFragment.isEmpty() && event is DocumentEventImpl) {
      if (event.initialStartOffset < event.offset) RdTextModificationKind.RightSide
      else if (event.initialStartOffset + event.initialOldLength > event.offset) RdTextModificationKind.LeftSide
      else RdTextModificationKind.NotSpecified
    }
    else RdTextModificationKind.NotSpecified

    return RdDocumentChange(
      event.offset,
      event.moveOffset,
      event.newFragment.toString(),
      event.oldFragment.toString(),
      kind,
      event.document.textLength + event.oldLength - event.newLength,
      if (sendDocumentText) event.document.text else null,
      event.isWholeTextReplaced,
      documentId
    )
  }

  override fun resetVersion(v: AbstractDocumentVersion) {
    val version = v as RdDocumentVersion
    versionHolder.resetVersion(version, document.modificationStamp)
    // The log drops entries newer than the version, so range shifting follows the rolled-back
    // history.
    documentLog.rollbackHistoryToVersion(version)
  }

  override fun createRangeShifter(): IDocumentRangeShifter {
    return DocumentLogRangeShifter(documentLog)
  }


  private fun sendChange(change: RdDocumentChangeBase) {
    engine.openAccumulatingSession(true, "PatchEngineDocumentSynchronizerKt.sendDocumentChange").use { token: RdPatchEngine.ChangeAccumulatingSessionToken ->
      val engineScope = token.session.changeScope

      val prevVersion = versionHolder.previousVersion
      val version = versionHolder.version
      // The change is pushed with the version it expects and the version it produces, both taken
      // from the holder as it is at this moment.
      if (prevVersion != version) {
        engineScope.pushExpected(RdPatchDocumentVersion(prevVersion, change.documentId))
        engineScope.pushUpdated(RdPatchDocumentVersion(version, change.documentId))
        engineScope.pushChange(change)
      }
    }
  }

  private fun applyChange(synchronizer: PatchEngineDocumentSynchronizer, change: RdDocumentChangeBase) {
    synchronizer.applyChangeWithForceWrite(change)
  }

  private fun applyChangeInCommand(synchronizer: PatchEngineDocumentSynchronizer, change: RdDocumentChangeBase, forceRecordPatch: Boolean) {
    // Inside an existing command the edit becomes part of it; otherwise it runs as an
    // undo-transparent action.
    if (CommandProcessor.getInstance().currentCommand != null) {
      applyChange(synchronizer, change)
    }
    else {
      CommandProcessor.getInstance().runUndoTransparentAction {
        applyChange(synchronizer, change)
      }
    }

    if (change is RdDocumentChange) {
      // After applying, the document must equal the attached text. With forceRecordPatch a
      // mismatch is only a warning, because the text may already have changed during rebase.
      if (change.text != null && synchronizer.document.text != change.text) {
        if (forceRecordPatch) {
          synchronizer.logger.warn("Not matched document text on version: ${synchronizer.versionHolder.version.value}. Probably text was already changed during rebase.")
        }
        else {
          synchronizer.logger.error("Not matched document text on version: ${synchronizer.versionHolder.version.value}")
        }
      }
    }
  }
}
