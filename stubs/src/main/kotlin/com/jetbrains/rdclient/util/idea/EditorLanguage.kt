// Stand-in for the client's editor helpers: the language of an editor's file, and a loop that waits on the UI thread.
package com.jetbrains.rdclient.util.idea

import com.intellij.lang.Language
import com.intellij.lang.LanguageUtil
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileDocumentManager

/** The language of the file the editor shows. */
fun Editor.getLanguage(): Language? = LanguageUtil.getFileLanguage(virtualFile ?: FileDocumentManager.getInstance().getFile(document))

/** Waits until [done] answers true, letting the UI thread's queued events run meanwhile when called on it. */
fun pumpMessages(done: () -> Boolean) {
  while (!done()) {
    if (javax.swing.SwingUtilities.isEventDispatchThread()) {
      val queue = java.awt.Toolkit.getDefaultToolkit().systemEventQueue
      val event = queue.peekEvent()
      if (event != null) {
        val next = queue.nextEvent
        (next.source as? java.awt.Component)?.dispatchEvent(next) ?: (next as? java.awt.ActiveEvent)?.dispatch()
        continue
      }
    }
    Thread.sleep(10)
  }
}
