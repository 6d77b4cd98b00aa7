package com.jetbrains.dpa.views

import com.intellij.icons.AllIcons
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import java.awt.BorderLayout
import javax.swing.JLabel
import javax.swing.JPanel

object NotificationPanelViewControl {
    class DpaNotificationPanel : JPanel(BorderLayout()) {
        private val label = JLabel(AllIcons.General.Warning)

        var text: String?
            get() = label.text
            set(value) { label.text = value }

        init {
            border = JBUI.Borders.empty(4, 10)
            background = UIUtil.getToolTipBackground()
            add(label, BorderLayout.CENTER)
        }
    }
}
