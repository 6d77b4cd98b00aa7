// Stand-in for the platform's undo manager implementation: listeners hear an undo or redo start, and a token can drop history made after it.
package com.intellij.openapi.command.impl

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.undo.UndoManager
import com.intellij.openapi.command.undo.UndoableAction
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.util.messages.Topic

/** Hears an undo or redo start; it is over when the disposable is disposed. */
interface UndoRedoListener {
  fun undoRedoStarted(project: Project?, undoManager: UndoManager, editor: FileEditor?, isUndo: Boolean, disposable: Disposable)

  companion object {
    @JvmField val TOPIC: Topic<UndoRedoListener> = Topic("UndoRedoListener", UndoRedoListener::class.java)
  }
}

/** Marks the undo history of an editor; resetting drops what was recorded after the mark. */
class ResetUndoHistoryToken internal constructor(private val manager: UndoManagerImpl, private val editor: FileEditor?) {
  private var depth = manager.undoDepth(editor)
  fun refresh() { depth = manager.undoDepth(editor) }
  fun resetHistory() = manager.dropUndoAfter(editor, depth)
}

class UndoManagerImpl(private val project: Project?) : UndoManager() {
  private val undoStacks = HashMap<FileEditor?, ArrayDeque<UndoableAction>>()
  private val redoStacks = HashMap<FileEditor?, ArrayDeque<UndoableAction>>()

  @Synchronized override fun undoableActionPerformed(editor: FileEditor?, action: UndoableAction) {
    undoStacks.getOrPut(editor) { ArrayDeque() }.addLast(action)
    redoStacks[editor]?.clear()
  }

  override fun undo(editor: FileEditor?) = undoOrRedo(editor, true)
  override fun redo(editor: FileEditor?) = undoOrRedo(editor, false)

  private fun undoOrRedo(editor: FileEditor?, isUndo: Boolean) {
    val from = synchronized(this) { (if (isUndo) undoStacks else redoStacks)[editor] }
    val action = synchronized(this) { from?.removeLastOrNull() } ?: return
    val disposable = Disposer.newDisposable("undoRedo")
    ApplicationManager.getApplication().messageBus.syncPublisher(UndoRedoListener.TOPIC).undoRedoStarted(project, this, editor, isUndo, disposable)
    try {
      if (isUndo) action.undo() else action.redo()
      synchronized(this) { (if (isUndo) redoStacks else undoStacks).getOrPut(editor) { ArrayDeque() }.addLast(action) }
    }
    finally {
      Disposer.dispose(disposable)
    }
  }

  fun createResetUndoHistoryToken(editor: FileEditor): ResetUndoHistoryToken = ResetUndoHistoryToken(this, editor)

  @Synchronized internal fun undoDepth(editor: FileEditor?): Int = undoStacks[editor]?.size ?: 0
  @Synchronized internal fun dropUndoAfter(editor: FileEditor?, depth: Int) {
    val stack = undoStacks[editor] ?: return
    while (stack.size > depth) stack.removeLast()
  }
}
