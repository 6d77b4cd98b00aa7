/*
 * Shows a monitoring session in the monitoring tool window for as long as a binding lifetime
 * lasts. bindSession adds a non-closeable tab whose SessionToolWindowPanel is bound to the session
 * and a CommonModel. It mirrors the session's process info into a property on the window
 * component, which feeds a tab action. When the lifetime ends, the tab, icon, process info and tab
 * actions are reset.
 */
package com.jetbrains.dpa.monitoring

import com.intellij.execution.runners.ExecutionUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.ex.ToolWindowEx
import com.intellij.ui.content.ContentFactory
import com.jetbrains.dpa.monitoring.actions.ProcessNameAction
import com.jetbrains.dpa.monitoring.actions.SESSION_PROCESS_INFO_USER_DATA
import com.jetbrains.dpa.monitoring.model.CommonModel
import com.jetbrains.dpa.monitoring.sessions.Session
import com.jetbrains.dpa.monitoring.view.SessionToolWindowPanel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rider.model.monitoringToolModel
import com.jetbrains.rider.projectView.solution

import icons.RiderIcons

private fun Project.getMonitoringToolWindow(): ToolWindow? = ToolWindowManager.getInstance(this).getToolWindow(MonitoringToolWindowFactory.MONITORING_TOOL_WINDOW_ID)

private fun setIconIndicator(session: Session, bindingLifetime: Lifetime, toolWindow: ToolWindow) {
  // Adds a live indicator to the icon while the session runs and shows the plain icon otherwise.
  session.isRunning.advise(bindingLifetime) { isRunning ->
    val icon = if (isRunning) {
      ExecutionUtil.withLiveIndicator(RiderIcons.Toolwindows.ToolWindowMonitoring)
    } else {
      RiderIcons.Toolwindows.ToolWindowMonitoring
    }

    toolWindow.setIcon(icon)
  }

  // Restores the plain icon when the binding ends, so a running indicator is not left behind.
  bindingLifetime.onTermination {
    toolWindow.setIcon(RiderIcons.Toolwindows.ToolWindowMonitoring)
  }
}

fun Project.bindSession(session: Session, bindingLifetime: Lifetime) {
  // Does nothing if no monitoring tool window is registered for this project.
  val toolWindow = getMonitoringToolWindow() ?: return
  MonitoringToolWindowFactory.logger.trace("show session for pid: ${session.pid}")

  setIconIndicator(session, bindingLifetime, toolWindow)

  toolWindow.contentManager.apply {
    val contentFactory = ContentFactory.getInstance()

    // The panel's disposable is nested in the lifetime, so the panel is disposed when the binding
    // ends.
    val sessionPanel = SessionToolWindowPanel(this@bindSession, bindingLifetime.createNestedDisposable())
    val dataContent = contentFactory.createContent(sessionPanel, null, false).apply {
      setCloseable(false)
    }

    sessionPanel.bind(session, bindingLifetime)

    sessionPanel.bind(CommonModel(this@bindSession), bindingLifetime)

    // If the client property is missing or of another type, it is null, and both the process info
    // mirroring and the tab action are skipped.
    val processInfoProperty = toolWindow.component.getClientProperty(SESSION_PROCESS_INFO_USER_DATA) as? IProperty<ProcessInfo?>
    session.processInfoProperty.advise(bindingLifetime) {
      processInfoProperty?.set(it)
    }
    processInfoProperty?.let { (toolWindow as ToolWindowEx).setTabActions(ProcessNameAction(it)) }

    addContent(dataContent)

    bindingLifetime.onTermination {
      // Hides the window only when auto-open is on, and an unset value counts as false.
      if (toolWindow.isVisible && solution.monitoringToolModel.toolwindowAutoOpen.valueOrNull ?: false) {
        toolWindow.hide()
      }
      removeContent(dataContent, true)
      processInfoProperty?.set(null)
      (toolWindow as ToolWindowEx).setTabActions()
    }

    val state = DpaMonitoringSettings.getInstance(this@bindSession).state
    // The window opens on the first call. Because firstShow is then cleared, later calls open it
    // only when auto-open is true.
    if (!toolWindow.isVisible) {
      if (state.firstShow) {
        toolWindow.show()
      } else {
        if (solution.monitoringToolModel.toolwindowAutoOpen.valueOrNull ?: false) {
          toolWindow.show()
        }
      }
    }

    state.firstShow = false
  }
}
