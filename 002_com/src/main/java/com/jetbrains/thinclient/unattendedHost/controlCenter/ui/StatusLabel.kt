package com.jetbrains.thinclient.unattendedHost.controlCenter.ui

import com.intellij.ui.components.JBLabel
import java.awt.Color

open class StatusLabel : JBLabel() {
  fun updateStatus(text: String, color: Color) {
    setText(text)
    foreground = color
  }
}
