/*
 * Supplies the paint color for ExceptionsOverlay's exception bars.
 */
@file:JvmName("ExceptionsOverlayKt")

package com.jetbrains.dpa.monitoring.view.overlays

import com.intellij.ui.JBColor
import java.awt.Color

fun getExceptionsColor(): Color {
  return JBColor.RED
}
