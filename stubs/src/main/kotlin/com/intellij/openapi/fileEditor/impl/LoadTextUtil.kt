// Stand-in for the platform's text loading and saving of files (UTF-8 here).
package com.intellij.openapi.fileEditor.impl

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

object LoadTextUtil {
  /** The file's text. */
  @JvmStatic fun loadText(file: VirtualFile): CharSequence = String(file.contentsToByteArray(), Charsets.UTF_8)

  /** Replaces the file's content with [text], as UTF-8. */
  @JvmStatic fun write(project: Project?, file: VirtualFile, requestor: Any, text: String, newModificationStamp: Long) {
    file.setBinaryContent(text.toByteArray(Charsets.UTF_8), newModificationStamp, System.currentTimeMillis(), requestor)
  }
}
