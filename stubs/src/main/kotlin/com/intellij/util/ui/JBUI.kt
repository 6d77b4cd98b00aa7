// Stand-in for the platform's scaled sizes, insets and borders: unscaled plain Swing values.
package com.intellij.util.ui

import java.awt.Insets
import javax.swing.BorderFactory
import javax.swing.border.Border
import javax.swing.border.EmptyBorder

object JBUI {
  @JvmStatic fun scale(value: Int): Int = value
  @JvmStatic fun size(width: Int, height: Int): java.awt.Dimension = java.awt.Dimension(width, height)
  object Fonts {
    @JvmStatic fun label(): JBFont = JBFont.label()
    @JvmStatic fun smallFont(): JBFont = JBFont.small()
  }
  @JvmStatic fun insets(all: Int): Insets = Insets(all, all, all, all)
  @JvmStatic fun insets(topBottom: Int, leftRight: Int): JBInsets = JBInsets(topBottom, leftRight, topBottom, leftRight)
  @JvmStatic fun insets(top: Int, left: Int, bottom: Int, right: Int): Insets = Insets(top, left, bottom, right)
  @JvmStatic fun emptyInsets(): Insets = Insets(0, 0, 0, 0)
  @JvmStatic fun insetsTop(top: Int): JBInsets = JBInsets(top, 0, 0, 0)
  @JvmStatic fun insetsBottom(bottom: Int): JBInsets = JBInsets(0, 0, bottom, 0)

  object Borders {
    @JvmStatic fun empty(): EmptyBorder = EmptyBorder(0, 0, 0, 0)
    @JvmStatic fun empty(insets: Insets): EmptyBorder = EmptyBorder(insets)
    @JvmStatic fun empty(all: Int): EmptyBorder = EmptyBorder(all, all, all, all)
    @JvmStatic fun empty(topBottom: Int, leftRight: Int): EmptyBorder = EmptyBorder(topBottom, leftRight, topBottom, leftRight)
    @JvmStatic fun empty(top: Int, left: Int, bottom: Int, right: Int): EmptyBorder = EmptyBorder(top, left, bottom, right)
    @JvmStatic fun emptyTop(top: Int): EmptyBorder = EmptyBorder(top, 0, 0, 0)
    @JvmStatic fun emptyRight(right: Int): EmptyBorder = EmptyBorder(0, 0, 0, right)
    @JvmStatic fun customLine(color: java.awt.Color, thickness: Int): Border = BorderFactory.createLineBorder(color, thickness)
    @JvmStatic fun compound(outside: Border?, inside: Border?): Border = BorderFactory.createCompoundBorder(outside, inside)
    @JvmStatic fun customLine(color: java.awt.Color): Border = BorderFactory.createLineBorder(color, 1)
    @JvmStatic fun customLine(color: java.awt.Color, top: Int, left: Int, bottom: Int, right: Int): Border = BorderFactory.createMatteBorder(top, left, bottom, right, color)
  }

  object Panels {
    @JvmStatic fun simplePanel(): com.intellij.util.ui.components.BorderLayoutPanel = com.intellij.util.ui.components.BorderLayoutPanel()
  }

  object CurrentTheme {
    object ActionButton {
      @JvmStatic fun hoverBackground(): java.awt.Color = java.awt.Color(0xDFE1E5)
      @JvmStatic fun pressedBackground(): java.awt.Color = java.awt.Color(0xCFD1D5)
    }
    object LicenseDialog {
      @JvmStatic fun getSeparatorColor(): java.awt.Color = com.intellij.ui.JBColor.GRAY
    }
    object MainToolbar {
      object Dropdown {
        @JvmStatic fun borderInsets(): java.awt.Insets = java.awt.Insets(3, 6, 3, 6)
      }
      object Button {
        @JvmStatic fun hoverArc(): com.intellij.ui.JBValue = com.intellij.ui.JBValue(8)
      }
    }
    object Popup {
      object Selection {
        @JvmField val ARC: com.intellij.ui.JBValue = com.intellij.ui.JBValue(8)
        @JvmField val LEFT_RIGHT_INSET: com.intellij.ui.JBValue = com.intellij.ui.JBValue(12)
      }
    }
  }
}
