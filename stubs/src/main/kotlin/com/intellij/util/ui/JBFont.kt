// Stand-in for the platform's scalable font: the label font and sizes derived from it.
package com.intellij.util.ui

import java.awt.Font
import javax.swing.UIManager

open class JBFont(font: Font) : Font(font) {
  fun biggerOn(size: Float): JBFont = JBFont(deriveFont(size2D + size))
  fun lessOn(size: Float): JBFont = JBFont(deriveFont(maxOf(1f, size2D - size)))
  fun asBold(): JBFont = JBFont(deriveFont(BOLD))

  companion object {
    private fun base(): Font = UIManager.getFont("Label.font") ?: Font(DIALOG, PLAIN, 13)
    @JvmStatic fun regular(): JBFont = JBFont(base())
    @JvmStatic fun medium(): JBFont = regular().biggerOn(1f)
    @JvmStatic fun h1(): JBFont = regular().biggerOn(9f).asBold()
    @JvmStatic fun label(): JBFont = regular()
    @JvmStatic fun small(): JBFont = regular().lessOn(2f)
  }
}
