/*
 * Shows a counter session as a scrollable vertical list, with one titled, bold separator and one
 * table per counter category, above a notification strip that stays hidden unless the session
 * stopped with the Profiler reason. bind first fills the tables from the session's current
 * countersTable and repaints once, then follows onCounter events until the lifetime ends.
 * counterTableMap and countersPanel must stay in step: every map entry has exactly one separator
 * and one wrapped table in countersPanel, added together, and both are cleared together.
 */
package com.jetbrains.dpa.monitoring.view

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.observable.util.addComponent
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.TitledSeparator
import com.intellij.ui.components.panels.VerticalLayout
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.components.BorderLayoutPanel
import com.jetbrains.dpa.monitoring.MonitoringToolBundle
import com.jetbrains.dpa.monitoring.sessions.CounterSession
import com.jetbrains.dpa.views.NotificationPanelViewControl
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.CollectorSessionStopReason
import java.awt.Font
import javax.swing.JPanel

class CounterPanel : BorderLayoutPanel() {
    companion object {
        private val logger = Logger.getInstance(CounterPanel::class.java)
    }

    private var panel = JPanel(VerticalLayout(4)).apply {
        border = JBUI.Borders.empty(0, 0)
    }

    private val counterTableMap = mutableMapOf<String, CounterTable>()

    private var countersPanel = JPanel(VerticalLayout(4)).apply {
        border = JBUI.Borders.empty(0, 10)
    }

    val profilerPanel = NotificationPanelViewControl.DpaNotificationPanel().apply {
        text = MonitoringToolBundle.message("notification.profiler")
        isVisible = false
    }

    private var session: CounterSession? = null

    init {
        addComponent(ScrollPaneFactory.createScrollPane(panel, true))
        with(panel) {
            addComponent(BorderLayoutPanel().apply { addComponent(profilerPanel) })
            addComponent(countersPanel)
        }
    }

    /**
     * Creates a category's separator and table the first time that category arrives, then passes
     * the value to its table. Passing shouldRepaint as false lets bind add many categories and
     * repaint only once at the end. For example, a first "GC" counter adds two components to
     * countersPanel, and later "GC" counters only update that table.
     */
    private fun processCounter(category: String, name: String, tags: String?, value: Double, shouldRepaint: Boolean = true) {
        if (counterTableMap.containsKey(category).not()) {
            counterTableMap[category] = CounterTable()
            countersPanel.addComponent(TitledSeparator(category).apply { titleFont = titleFont.deriveFont(Font.BOLD) })
            countersPanel.addComponent(BorderLayoutPanel().apply { addComponent(counterTableMap[category]!!) })
            if (shouldRepaint)
                repaint()
        }
        counterTableMap[category]!!.addOrUpdate(name, tags, value)
    }

    fun bind(session: CounterSession, lifetime: Lifetime) {
        logger.trace("bind pid:${session.pid}")
        this.session = session
        // Emptying the panel and the map on every bind keeps a rebind from leaving the previous
        // session's tables beside the new ones.
        countersPanel.removeAll()
        profilerPanel.isVisible = false
        // Each stop reason that is pushed resets the strip, so any reason other than Profiler
        // hides it again.
        session.sessionStopReason.advise(lifetime) { profilerPanel.isVisible = it == CollectorSessionStopReason.Profiler }
        counterTableMap.clear()
        // Seeds the tables from values the session already holds, so counters collected before
        // binding appear straight away.
        for ((category, countersCollection) in session.countersTable) {
            for ((name, counterValue) in countersCollection) {
                processCounter(category, name, counterValue.tags, counterValue.value, false)
            }
        }
        repaint()
        session.onCounter.advise(lifetime) {
            // showCounter is counted only while this component's isValid is true, but the value is
            // processed in either case.
            if (isValid)
                session.showCounter++
            processCounter(it.category, it.name, it.tags, it.value)
        }
        // When the binding lifetime ends, the session reference, the counters panel's content and
        // the category map are all dropped.
        lifetime.onTermination {
            logger.trace("unbind pid:${session.pid}")
            this.session = null
            countersPanel.removeAll()
            counterTableMap.clear()
            repaint()
        }
    }
}
