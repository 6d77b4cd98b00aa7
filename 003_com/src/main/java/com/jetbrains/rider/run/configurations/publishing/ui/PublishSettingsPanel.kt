package com.jetbrains.rider.run.configurations.publishing.ui

import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

fun JPanel.addToPublishSettingsPanel(label: JLabel, component: JComponent) {
    add(label)
    add(component)
}
