// Stand-in for the platform's helpers of editing in editors.
package com.intellij.openapi.editor

import java.awt.Dimension
import java.awt.Rectangle

object EditorModificationUtil {
  /** Scrolls the editor so that its caret is visible. */
  @JvmStatic fun scrollToCaret(editor: Editor) {
    editor.scrollingModel.scrollTo(Rectangle(editor.offsetToXY(editor.caretModel.offset), Dimension(1, editor.lineHeight)))
  }
}
