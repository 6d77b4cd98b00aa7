// Stand-in for the platform's ordered document listeners: a lower priority hears a change first.
package com.intellij.openapi.editor.ex

import com.intellij.openapi.editor.event.DocumentListener

interface PrioritizedDocumentListener : DocumentListener {
  val priority: Int
}
