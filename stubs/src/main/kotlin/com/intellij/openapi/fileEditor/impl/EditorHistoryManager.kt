// Stand-in for the platform's editor history: files that mark themselves to be kept in it.
package com.intellij.openapi.fileEditor.impl

object EditorHistoryManager {
  /** A file that the editor history keeps although it is not a local file. */
  interface IncludeInEditorHistoryFile
}
