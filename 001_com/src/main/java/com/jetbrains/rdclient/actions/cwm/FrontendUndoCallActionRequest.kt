/*
 * Carries a frontend undo or redo to the backend as the patch it produced, and can replay it
 * during a rebase. The replay runs the undo manager under the patch engine with
 * PatchEngineUndoRedo's listener suppressed, so the replay does not queue another request of this
 * kind.
 */
package com.jetbrains.rdclient.actions.cwm

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.command.impl.ResetUndoHistoryToken
import com.intellij.openapi.command.undo.UndoManager
import com.intellij.openapi.fileEditor.FileEditor
import com.jetbrains.rd.ide.model.RdPatch
import com.jetbrains.rd.ide.model.RdRequest
import com.jetbrains.rd.ide.model.UndoRdApplyPatchRequest
import com.jetbrains.rd.util.string.printToString
import com.jetbrains.rdclient.patches.getEngine
import com.jetbrains.rdclient.requests.FrontendAsyncRequestWithImmediateResult
import com.jetbrains.rdclient.requests.FrontendRebaseSession

class FrontendUndoCallActionRequest(
    val undoManager: UndoManager,
    val editor: FileEditor?,
    patch: RdPatch?,
    val isUndo: Boolean,
    session: ClientAppSession,
    resetUndoHistoryToken: ResetUndoHistoryToken?
) : FrontendAsyncRequestWithImmediateResult(session, patch, resetUndoHistoryToken) {
    /**
     * A null patch is sent as an RdPatch whose five lists are all empty.
     */
    override fun createModel(): RdRequest = UndoRdApplyPatchRequest(patch ?: RdPatch(emptyList(), emptyList(), emptyList(), emptyList(), emptyList()))
    override fun debugDescription(): String = "Speculative ${isUndo.describeUndoOrRedo()} Patch: ${patch.printToString()}"

    override fun redo(rebaseSession: FrontendRebaseSession): Boolean {
        // Suppression makes PatchEngineUndoRedo.Listener return at once for this undo or redo,
        // which would otherwise open a second accumulating session.
        val newPatch = PatchEngineUndoRedo.withSuppressedListener {
            resetUndoHistoryToken?.refresh()
            session.getEngine().recordChanges("Redoing ${isUndo.describeUndoOrRedo()} action", declareOldChanges = false) {
                if (isUndo) undoManager.undo(editor) else undoManager.redo(editor)
            }
        }
        // Redo succeeds only if updatePatchAfterRedo gives back a patch.
        return updatePatchAfterRedo(newPatch) != null
    }
}
