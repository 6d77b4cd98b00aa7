/*
 * Registers the status bar widget with the id "DPA". It offers the widget only when the
 * integration is not Disabled, and it builds the widget over the solution's model.
 */
package com.jetbrains.dpa

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.StatusBar
import com.intellij.openapi.wm.StatusBarWidget
import com.intellij.openapi.wm.StatusBarWidgetFactory
import com.jetbrains.rider.model.dpaModel
import com.jetbrains.rider.projectView.solution

class DpaIconWidgetFactory : StatusBarWidgetFactory {
    override fun getId() = "DPA"
    override fun getDisplayName() = DpaBundle.message("dpa.icon.widget.display.name")
    override fun disposeWidget(widget: StatusBarWidget) { widget.dispose() }
    /**
     * Reads the cached availability and does not depend on the project.
     */
    override fun isAvailable(project: Project) = DpaAvailabilityService.availability != IntegrationLevel.Disabled
    override fun createWidget(project: Project): StatusBarWidget = DpaStatusWidget(project, project.solution.dpaModel)
    override fun canBeEnabledOn(statusBar: StatusBar) = true
}
