// Stand-in for the platform's command processor: a command groups changes into one undo step; undo-transparent changes make none.
package com.intellij.openapi.command

import com.intellij.openapi.project.Project

open class CommandProcessor {
  /** The command that runs now, if any. */
  @Volatile var currentCommand: Any? = null
    private set
  @Volatile var isUndoTransparentActionInProgress: Boolean = false
    private set

  fun executeCommand(project: Project?, runnable: Runnable, name: String?, groupId: Any?) {
    val previous = currentCommand
    currentCommand = name ?: runnable
    try { runnable.run() } finally { currentCommand = previous }
  }

  fun runUndoTransparentAction(action: Runnable) {
    val previous = isUndoTransparentActionInProgress
    isUndoTransparentActionInProgress = true
    try { action.run() } finally { isUndoTransparentActionInProgress = previous }
  }

  companion object {
    private val processor: CommandProcessor = CommandProcessorEx()
    @JvmStatic fun getInstance(): CommandProcessor = processor
  }
}
