// Stand-in for the platform's clipboard: the last contents set are kept, and handed to the system clipboard when there is one.
package com.intellij.openapi.ide

import java.awt.GraphicsEnvironment
import java.awt.Toolkit
import java.awt.datatransfer.Transferable

open class CopyPasteManager {
  var contents: Transferable? = null
    private set

  fun setContents(content: Transferable) {
    contents = content
    if (!GraphicsEnvironment.isHeadless()) runCatching { Toolkit.getDefaultToolkit().systemClipboard.setContents(content, null) }
  }

  companion object {
    private val manager = CopyPasteManager()
    @JvmStatic fun getInstance(): CopyPasteManager = manager
  }
}
