/*
 * Displays a panel with a caption, the current process name and a help icon in place of a button.
 * update reads the shared ProcessInfo property and hides the item while it is null. Otherwise it
 * caches the name in text and pushes the info into the panel that was already created.
 * createCustomComponent seeds new panels from that cached text.
 */
package com.jetbrains.dpa.monitoring.actions

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import com.intellij.ui.components.panels.HorizontalLayout
import com.jetbrains.dpa.monitoring.MonitoringToolBundle
import com.jetbrains.dpa.monitoring.ProcessInfo
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.border.EmptyBorder

class ProcessNameAction(val defaultProcessInfo: IProperty<ProcessInfo?>) : AnAction(), CustomComponentAction {
    /**
     * The fresh property starts at null, so the item stays hidden until something sets
     * defaultProcessInfo.value.
     */
    constructor(): this(Property(null))

    var text : String? = null
    override fun update(e: AnActionEvent) {
        val info = defaultProcessInfo.value
        if (info == null) {
            e.presentation.isVisible = false
            e.presentation.isEnabled = false
            return
        }

        e.presentation.isVisible = true
        e.presentation.isEnabled = true
        // Cached for createCustomComponent; a panel created before any non-null update starts with
        // an empty label.
        text = info.processName

        (e.presentation.getClientProperty(CustomComponentAction.COMPONENT_KEY) as? JComponent)?.let {
            (it as? Panel)?.update(info)
        }
    }

    /**
     * Display-only item; clicks have no effect.
     */
    override fun actionPerformed(e: AnActionEvent) {
    }

    /**
     * Laid out horizontally with a gap of 4 between the three children.
     */
    class Panel(text: String?): JPanel(HorizontalLayout(4)) {
        val label: JLabel

        init {
            border = EmptyBorder(0, 0, 0, 0)

            add(JLabel(MonitoringToolBundle.message("action.MonitoringTool.ProcessName.ProcessLabel.text")))

            label = JLabel()
            label.text = text
            add(label)

            val infoIcon = JLabel(AllIcons.General.ContextHelp)
            infoIcon.toolTipText = MonitoringToolBundle.message("action.MonitoringTool.ProcessName.InfoIcon.text")
            add(infoIcon)
        }

        /**
         * The command-line tooltip is set only here, not in the constructor.
         */
        fun update(info: ProcessInfo) {
            label.text = info.processName
            label.toolTipText = info.commandLine
        }

    }

    override fun createCustomComponent(presentation: Presentation, place: String): JComponent {
        return Panel(text)
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }
}
