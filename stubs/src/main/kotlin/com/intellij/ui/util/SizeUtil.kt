// Stand-in for the platform's size helpers of Swing components and insets.
package com.intellij.ui.util

import java.awt.Component
import java.awt.Dimension
import java.awt.Insets

val Insets.width: Int get() = left + right
val Insets.height: Int get() = top + bottom

val Component.preferredHeight: Int get() = preferredSize.height

fun Component.setMinimumHeight(height: Int) { minimumSize = Dimension(minimumSize.width, height) }
fun Component.setMinimumWidth(width: Int) { minimumSize = Dimension(width, minimumSize.height) }
fun Component.setPreferredHeight(height: Int) { preferredSize = Dimension(preferredSize.width, height) }
