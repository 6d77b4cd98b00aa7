// Stand-in for the platform's popup factory implementation: where a popup goes for a component or an editor.
package com.intellij.ui.popup

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.awt.RelativePoint
import javax.swing.JComponent

open class PopupFactoryImpl : JBPopupFactory() {
  /** Below the caret of the editor. */
  fun guessBestPopupLocation(editor: Editor): RelativePoint =
    RelativePoint(editor.contentComponent, editor.offsetToXY(editor.caretModel.offset).also { it.y += 16 })

  companion object {
    private val factory = PopupFactoryImpl()
    @JvmStatic fun getInstance(): PopupFactoryImpl = factory
  }
}
