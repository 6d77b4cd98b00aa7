// Stand-in host: makes a status bar widget with its registered factory and installs it in the project's status bar, as the host does.
package standin

import com.intellij.openapi.extensions.ExtensionInstances
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.StatusBarImpl
import com.intellij.openapi.wm.StatusBarWidget
import com.intellij.openapi.wm.StatusBarWidgetFactory

object StatusBarWidgetJob : JobKind(StatusBarWidgetFactory.EP, "statusBarWidget") {
  override fun run(project: Project, reg: Registration): String {
    val factory = ExtensionInstances.instance(reg) as StatusBarWidgetFactory
    if (!factory.isAvailable(project)) return "status bar widget ${factory.getId()} ('${factory.getDisplayName()}') is not available in this project"
    val statusBar = StatusBarImpl(project)
    if (!factory.canBeEnabledOn(statusBar)) return "status bar widget ${factory.getId()} cannot be shown on this status bar"
    val widget = factory.createWidget(project)
    statusBar.addWidget(widget)
    val presentation = widget.getPresentation()
    val icon = (presentation as? StatusBarWidget.IconPresentation)?.getIcon()
    return "status bar widget ${widget.ID()} installed: tooltip '${presentation?.getTooltipText()}'" + (icon?.let { ", icon $it" } ?: "")
  }
}
