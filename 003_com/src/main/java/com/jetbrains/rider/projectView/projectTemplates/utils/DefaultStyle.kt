package com.jetbrains.rider.projectView.projectTemplates.utils

import com.intellij.ui.dsl.builder.Cell
import javax.swing.JButton

/** Marks the button as the default one of its dialog: Enter presses it once it is shown. */
fun <T : JButton> Cell<T>.defaultStyle(): Cell<T> = applyToComponent {
  addHierarchyListener { if (isShowing) rootPane?.defaultButton = this }
}
