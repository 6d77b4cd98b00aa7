/*
 * Creates undo-history reset tokens and wraps an action in speculative recording. Token creation
 * prefers the project's undo manager, falls back to the global one, and returns null unless the
 * result is an UndoManagerImpl. The token itself is built under a write-intent read action.
 * withListener runs only while the session's engine has an active patch and brackets the action
 * with start and finish calls.
 */
package com.jetbrains.rdclient.requests

import com.intellij.openapi.application.WriteIntentReadAction
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.command.impl.ResetUndoHistoryToken
import com.intellij.openapi.command.impl.UndoManagerImpl
import com.intellij.openapi.command.undo.UndoManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider
import com.intellij.openapi.project.Project
import com.jetbrains.rdclient.patches.getEngine

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
fun createResetUndoHistoryToken(editor: Editor): ResetUndoHistoryToken? {
  // Resolves the editor's text-editor wrapper so that the FileEditor overload can be reused.
  val textEditor = TextEditorProvider.getInstance().getTextEditor(editor)
  return createResetUndoHistoryToken(editor.project, textEditor)
}

@ApiStatus.Internal
fun createResetUndoHistoryToken(
  project: Project?,
  editor: FileEditor,
): ResetUndoHistoryToken? {
  val undoManager = with(project) {
    if (this !== null) {
      UndoManager.getInstance(this) ?: UndoManager.getGlobalInstance()
    }
    else {
      UndoManager.getGlobalInstance()
    }
  } as? UndoManagerImpl ?: return null
  return WriteIntentReadAction.compute<ResetUndoHistoryToken?, Nothing> {
    undoManager.createResetUndoHistoryToken(editor)
  }
}

fun <T> FrontendSpeculativeRequestRecordingListener.withListener(
  session: ClientAppSession,
  action: () -> T,
) {
  // Without an active patch, the action is not run and no recording starts.
  if (!session.getEngine().hasActivePatch) {
    logger.error("Must be called under patch")
    return
  }

  recordingStarted(session)
  try {
    action()
  }
  catch (e: Throwable) {
    // Exceptions from the action are logged rather than rethrown, its result is discarded, and
    // recordingFinished still runs.
    logger.error(e)
  }
  finally {
    recordingFinished(session)
  }
}

internal val logger: Logger = Logger.getInstance(FrontendAsyncRequestWithImmediateResult::class.java)
