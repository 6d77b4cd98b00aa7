package com.jetbrains.rider.run.configurations.publishing.ui

import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

/** Adds a label and its component as the next row of the publish settings panel. */
fun JPanel.addToPublishSettingsPanel(label: JLabel, component: JComponent) {
  add(label)
  add(component)
}
