/*
 * Turns each local undo or redo into a FrontendUndoCallActionRequest. The listener opens an
 * accumulating patch session when an undo or redo starts and registers completion on the given
 * disposable. Once that disposable is disposed, it reads the collected patch, finishes the session
 * and submits the request. The shared flag lets replays from FrontendUndoCallActionRequest.redo
 * skip this path.
 */
package com.jetbrains.rdclient.actions.cwm

import com.intellij.openapi.Disposable
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.command.impl.ResetUndoHistoryToken
import com.intellij.openapi.command.impl.UndoRedoListener
import com.intellij.openapi.command.undo.UndoManager
import com.intellij.openapi.diagnostic.runAndLogException
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.util.application
import com.jetbrains.rd.ide.model.RdPatch
import com.jetbrains.rd.ide.requests.RdPatchEngine
import com.jetbrains.rdclient.client.getFrontendProjectSession
import com.jetbrains.rdclient.client.getFrontendSession
import com.jetbrains.rdclient.patches.getEngine
import com.jetbrains.rdclient.patches.isPatchEngineEnabled
import com.jetbrains.rdclient.requests.FrontendAsyncRequestExecutor
import com.jetbrains.rdclient.requests.createResetUndoHistoryToken

object PatchEngineUndoRedo {
  /**
   * Global and unsynchronized, and read by every Listener, so it must only be set through
   * withSuppressedListener on the thread running the undo.
   */
  var suppressListener = false
  inline fun withSuppressedListener(action: () -> RdPatch?): RdPatch? {
    suppressListener = true
    try {
      return action()
    }
    finally {
      // Cleared in finally, so an exception from the action cannot leave the listener silenced.
      suppressListener = false
    }
  }

  class Listener : UndoRedoListener {
    override fun undoRedoStarted(project: Project?, undoManager: UndoManager, editor: FileEditor?, isUndo: Boolean, disposable: Disposable) {
      if (suppressListener) return
      if (!isPatchEngineEnabled) return
      // Undo or redo without a file editor is never recorded or sent.
      if (editor == null) return

      thisLogger().runAndLogException {
        // Uses the project's frontend session when one exists, otherwise the application-level
        // frontend session.
        val session = project?.getFrontendProjectSession()?.appSession ?: application.getFrontendSession()
        session.getEngine().softAssertThereIsNoActivePatch("Undo is called under another patch")
        // If a patch is already open the soft assertion reports it, and the listener then leaves
        // this undo unrecorded instead of nesting a session.
        if (session.getEngine().hasActivePatch) {
          return
        }

        val resetUndoHistoryToken = createResetUndoHistoryToken(project, editor)
        val sessionToken = session.getEngine().openAccumulatingSession(false, isUndo.describeUndoOrRedo())
        val editorImpl = (editor as? TextEditor)?.editor
        // Caret position keeping stays off for the whole undo and is switched back on in
        // completeUndoRedo.
        editorImpl?.putUserData(EditorImpl.DISABLE_CARET_POSITION_KEEPING, true)
        // The disposable marks the end of the undo or redo, so completion runs only after all of
        // its changes are in the session.
        Disposer.register(disposable) {
          completeUndoRedo(editorImpl, sessionToken, undoManager, editor, isUndo, session, resetUndoHistoryToken)
        }
      }
    }

    private fun completeUndoRedo(editor: Editor?, token: RdPatchEngine.ChangeAccumulatingSessionToken, undoManager: UndoManager, fileEditor: FileEditor?, isUndo: Boolean, session: ClientAppSession, resetToken: ResetUndoHistoryToken?) {
      if (editor != null) {
        editor.putUserData(EditorImpl.DISABLE_CARET_POSITION_KEEPING, null)
      }
      // The patch is read from the session before finish is called, and the request is submitted
      // only after the session is closed.
      val patch = token.session.patch
      val request = FrontendUndoCallActionRequest(undoManager, fileEditor, patch, isUndo, session, resetToken)
      token.finish()
      FrontendAsyncRequestExecutor.getInstance(session).submitRequest(request)
    }

  }
}
