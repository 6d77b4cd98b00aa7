/*
 * Toolbar split button for profiling. Its main part starts the session in the mode stored in the
 * solution model, or Timeline if none is stored. Its arrow opens a popup of the per-mode start
 * actions, which store the picked mode. update derives the enabled state, label and icons from
 * that stored mode, and updateCustomComponent copies them onto the split button.
 */
package com.jetbrains.dpa.monitoring.actions

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.IconLoader
import com.intellij.openapi.wm.impl.SplitButtonAction
import com.intellij.openapi.wm.impl.ToolbarSplitButton
import com.intellij.ui.JBColor
import com.jetbrains.dpa.monitoring.MonitoringToolBundle
import com.jetbrains.rd.util.reactive.valueOrDefault
import com.jetbrains.rider.model.PerformanceProfilingMode
import com.jetbrains.rider.model.monitoringToolModel
import com.jetbrains.rider.projectView.solution
import icons.ReSharperIcons
import javax.swing.JComponent

class StartProfilingComboAction: SplitButtonAction() {
    companion object {
        val defaultMode = PerformanceProfilingMode.Timeline
    }
    override fun createPopup(event: AnActionEvent): JBPopup {
        // The popup lists the named action group with the event's data context, so its actions
        // read the same session; the arguments ask for numbered items and a row count of two.
        return JBPopupFactory.getInstance().createActionGroupPopup(
            null, ActionManager.getInstance().getAction("MonitoringTool.ToolWindow.PerformanceProfiling.Actions") as ActionGroup,
            event.dataContext, true, null, 2)
    }
    override fun actionPerformed(e: AnActionEvent) {
        val session = e.getData(SESSION_PERFORMANCE_PROFILING) ?: return
        // A null anywhere in the project-to-model chain returns without starting, and an unset
        // mode falls back to Timeline.
        session.start(e.project?.solution?.monitoringToolModel?.performanceProfilingMode?.valueOrDefault(defaultMode) ?: return)
    }
    /**
     * Components that are not ToolbarSplitButton are left unchanged.
     */
    override fun updateCustomComponent(component: JComponent, presentation: Presentation) {
        (component as? ToolbarSplitButton)?.let { toolbarButton ->
            val icon = if (presentation.isEnabled) presentation.icon else presentation.disabledIcon
            // A null icon keeps the button's previous left icon rather than clearing it.
            if (icon != null)
                toolbarButton.setLeftIcons(listOf(icon))
            toolbarButton.isEnabled = presentation.isEnabled
            toolbarButton.toolTipText = presentation.text
            toolbarButton.setHoverBackground(JBColor.namedColor("ActionButton.hoverBackground"))
        }
    }
    override fun update(e: AnActionEvent) {
        // Without a project, the presentation keeps whatever state it already had.
        val project = e.project ?: return
        val mode = project.solution.monitoringToolModel.performanceProfilingMode.valueOrDefault(defaultMode)
        // Example: with no stored mode, Timeline is used, so the Timeline availability key sets
        // the enabled state; a null lookup counts as unavailable.
        val isProfilingAvailable = e.getData(when (mode) {
            PerformanceProfilingMode.Timeline -> SESSION_IS_TIMELINE_PROFILING_AVAILABLE
            PerformanceProfilingMode.Sampling -> SESSION_IS_SAMPLING_PROFILING_AVAILABLE
            else -> throw IllegalArgumentException()
        })
        e.presentation.isEnabled = isProfilingAvailable == true
        e.presentation.text = when (mode) {
            PerformanceProfilingMode.Timeline -> MonitoringToolBundle.message("action.MonitoringTool.StartProfiling.Timeline.text")
            PerformanceProfilingMode.Sampling -> MonitoringToolBundle.message("action.MonitoringTool.StartProfiling.Sampling.text")
        }
        e.presentation.icon = when (mode) {
            PerformanceProfilingMode.Timeline -> ReSharperIcons.DotProfiler.ProfileTimeline
            PerformanceProfilingMode.Sampling -> ReSharperIcons.DotProfiler.ProfileSampling
        }
        // The greyed icon is rebuilt from the icon just chosen, so it follows mode changes.
        e.presentation.disabledIcon = IconLoader.getDisabledIcon(e.presentation.icon!!)
    }
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
