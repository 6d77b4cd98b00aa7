/*
 * Shows the details of one monitored process, switching between a "No running process" placeholder
 * and a scrollable view of the process id, file name, start time, command line, architecture and
 * environment variables. bind subscribes setProcessInfo to a session's process-info property for
 * the given lifetime. Each new value rebuilds the whole view and replaces the one shown before.
 * When the lifetime ends, the data view is taken out and the placeholder is put back. dataPanel is
 * the only state kept between these calls, and it tracks whichever data view was added last.
 */
package com.jetbrains.dpa.monitoring.view

import com.intellij.icons.AllIcons
import com.intellij.ide.actions.RevealFileAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.openapi.observable.util.addComponent
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.TitledSeparator
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBPanelWithEmptyText
import com.intellij.ui.components.panels.HorizontalLayout
import com.intellij.ui.components.panels.VerticalLayout
import com.intellij.util.ui.InlineIconButton
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.components.BorderLayoutPanel
import com.jetbrains.dpa.monitoring.MonitoringToolBundle
import com.jetbrains.dpa.monitoring.ProcessInfo
import com.jetbrains.dpa.monitoring.sessions.Session
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.Font
import java.awt.datatransfer.StringSelection
import java.awt.event.ActionListener
import java.nio.file.Paths
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale
import javax.swing.JComponent
import javax.swing.JPanel

class ProcessDashboardPanel : BorderLayoutPanel() {

    /**
     * Placeholder shown after bind and after the lifetime ends; the same instance is added and
     * removed each time rather than recreated.
     */
    private val emptyPanel: JPanel = JBPanelWithEmptyText().withEmptyText("No running process")
    /**
     * Null until the first setProcessInfo call; it is kept so the old view can be removed before a
     * new one is added.
     */
    private var dataPanel: JComponent? = null

    companion object {
        private val logger = Logger.getInstance(ProcessDashboardPanel::class.java)
    }

    /**
     * Builds a new component tree on every call instead of updating existing labels, so any
     * earlier heading rows and variable labels are discarded along with the old scroll pane.
     */
    internal fun setProcessInfo(processInfo: ProcessInfo) {
        val dataPanelRoot = JPanel(VerticalLayout(4)).apply {
            border = JBUI.Borders.empty(0, 10)
        }

        // heading panel
        val headingPanel = JPanel(VerticalLayout(4)).apply { border = JBUI.Borders.empty(0, 2, 0, 10) }

        // Each heading row is a copyable label plus inline buttons; a row's copy button is added
        // only when its value is non-empty.
        headingPanel.addComponent(JPanel(HorizontalLayout(10)).apply {
            border = JBUI.Borders.emptyTop(4)
            val processId = processInfo.processId.toString()
            addComponent(JBLabel(MonitoringToolBundle.message("dashboard.row.process.id", processId)).apply {
                isCopyable = true
            })
            if (processId.isNotEmpty()) {
                addComponent(InlineIconButton(AllIcons.General.InlineCopyHover, AllIcons.General.InlineCopy).apply {
                    isFocusable = false
                    // Copies the raw value, not the localized label text around it.
                    actionListener = ActionListener { CopyPasteManager.getInstance().setContents(StringSelection(processId)) }
                })
            }
        })

        headingPanel.addComponent(JPanel(HorizontalLayout(10)).apply {
            val filename = processInfo.fileName
            addComponent(JBLabel(MonitoringToolBundle.message("dashboard.row.filename", filename)).apply {
                isCopyable = true
            })
            if (filename.isNotEmpty()) {
                addComponent(InlineIconButton(AllIcons.General.InlineCopyHover, AllIcons.General.InlineCopy).apply {
                    isFocusable = false
                    actionListener = ActionListener { CopyPasteManager.getInstance().setContents(StringSelection(filename)) }
                })
                // reveals the process executable in the file manager
                addComponent(InlineIconButton(AllIcons.General.OpenDisk, AllIcons.General.OpenDiskHover).apply {
                    isFocusable = false
                    actionListener = ActionListener {
                        // Runs only on click, treating the file name as a file-system path to
                        // reveal.
                        RevealFileAction.openFile(Paths.get(filename))
                    }
                })
            }
        })

        headingPanel.addComponent(JPanel(HorizontalLayout(10)).apply {
            // withZone lets a value without its own zone, such as an Instant, be rendered in the
            // system time zone; the default locale picks the LONG wording.
            val formatter = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.LONG).withLocale(Locale.getDefault()).withZone(ZoneId.systemDefault())
            val startTime = processInfo.startTime.format(formatter) ?: ""
            addComponent(JBLabel(MonitoringToolBundle.message("dashboard.row.start.time", startTime)).apply {
                isCopyable = true
            })
            if (startTime.isNotEmpty()) {
                addComponent(InlineIconButton(AllIcons.General.InlineCopyHover, AllIcons.General.InlineCopy).apply {
                    isFocusable = false
                    actionListener = ActionListener { CopyPasteManager.getInstance().setContents(StringSelection(startTime)) }
                })
            }
        })

        headingPanel.addComponent(JPanel(HorizontalLayout(10)).apply {
            val commandLine = processInfo.commandLine
            addComponent(JBLabel(MonitoringToolBundle.message("dashboard.row.command.line", commandLine)).apply {
                isCopyable = true
            })
            if (commandLine.isNotEmpty()) {
                addComponent(InlineIconButton(AllIcons.General.InlineCopyHover, AllIcons.General.InlineCopy).apply {
                    isFocusable = false
                    actionListener = ActionListener { CopyPasteManager.getInstance().setContents(StringSelection(commandLine)) }
                })
            }
        })

        headingPanel.addComponent(JPanel(HorizontalLayout(10)).apply {
            // Unlike the other rows, the label itself is skipped when there is no architecture,
            // which leaves an empty row panel in place.
            val architecture = processInfo.processArchitecture?.name ?: ""
            if (architecture.isNotEmpty()) {
                addComponent(JBLabel(MonitoringToolBundle.message("dashboard.row.process.architecture", architecture)).apply {
                    isCopyable = true
                })
                addComponent(InlineIconButton(AllIcons.General.InlineCopyHover, AllIcons.General.InlineCopy).apply {
                    isFocusable = false
                    actionListener = ActionListener { CopyPasteManager.getInstance().setContents(StringSelection(architecture)) }
                })
            }
        })

        dataPanelRoot.addComponent(headingPanel)

        // environment variables
        val environmentVariables = processInfo.environmentVariables
        // The titled separator and list appear only when there is at least one variable.
        if (environmentVariables.isNotEmpty()) {
            dataPanelRoot.addComponent(TitledSeparator(MonitoringToolBundle.message("dashboard.row.environment.variables")).apply { border = JBUI.Borders.emptyTop(12) }.also { it.titleFont = it.titleFont.deriveFont(Font.BOLD) })

            val environmentVariableListPanel = JPanel(VerticalLayout(4)).apply { border = JBUI.Borders.empty(4, 2, 0, 10) }
            for (env in environmentVariables) {
                // Each entry becomes one label exactly as given; nothing splits it into name and
                // value.
                environmentVariableListPanel.addComponent(JBLabel(env).apply { isCopyable = true })
            }
            dataPanelRoot.addComponent(environmentVariableListPanel)
        }

        // finalize
        dataPanel?.let { remove(it) }
        // The true argument asks for a scroll pane without its own border.
        dataPanel = ScrollPaneFactory.createScrollPane(dataPanelRoot, true)
        // Swaps the placeholder, or the previous data view, for the new data view. Both are added
        // without a constraint and so take the center slot.
        remove(emptyPanel)
        add(dataPanel)
        // Needed because children change while the panel may already be on screen; without it the
        // layout and painting would not reflect the swap.
        revalidate()
        repaint()
    }

    /**
     * Shows the placeholder first, then hands each value of the session's process-info property to
     * setProcessInfo while the lifetime is alive.
     */
    fun bind(session: Session, lifetime: Lifetime) {
        // The pid is read once here, so the unbind trace logs this first id even if later values
        // carry another one.
        val pid = session.processInfoProperty.value.processId
        logger.trace("bind pid:$pid")

        //  remove the previous data panel if any
        dataPanel?.let {
            remove(it)
        }

        // add an empty panel as a place holder
        add(emptyPanel)

        //  set the new process info
        session.processInfoProperty.advise(lifetime, ::setProcessInfo)

        // on termination do opposite actions
        lifetime.onTermination {
            logger.trace("unbind pid:$pid")
            // The field still points at the removed view afterwards, so a later setProcessInfo or
            // bind removes it again before adding anything.
            remove(dataPanel)
            add(emptyPanel)
        }
    }
}
