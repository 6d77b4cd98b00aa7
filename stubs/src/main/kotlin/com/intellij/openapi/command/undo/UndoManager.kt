// Stand-in for the platform's undo manager: per editor, a stack of undoable actions to undo and one to redo.
package com.intellij.openapi.command.undo

import com.intellij.openapi.command.impl.UndoManagerImpl
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project

/** A change that can be undone and redone. */
interface UndoableAction {
  fun undo()
  fun redo()
}

abstract class UndoManager {
  abstract fun undoableActionPerformed(editor: FileEditor?, action: UndoableAction)
  abstract fun undo(editor: FileEditor?)
  abstract fun redo(editor: FileEditor?)

  companion object {
    private val global by lazy { UndoManagerImpl(null) }
    private val perProject = java.util.concurrent.ConcurrentHashMap<Project, UndoManager>()
    @JvmStatic fun getGlobalInstance(): UndoManager = global
    @JvmStatic fun getInstance(project: Project): UndoManager? = perProject.getOrPut(project) { UndoManagerImpl(project) }
  }
}
