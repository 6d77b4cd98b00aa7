/*
 * Sets up the Monitoring tool window, which is always available and titled from the message
 * bundle. When its content is created, the empty-state text follows EmptyModel.isDisabled: while
 * disabled it shows a link that enables monitoring, otherwise a no-process message. It also
 * creates a nullable ProcessInfo property, stores it on the window component and feeds it to the
 * ProcessNameAction tab action. bindSession later finds that property under the same key and fills
 * it.
 */
package com.jetbrains.dpa.monitoring

import com.intellij.ide.actions.ToolWindowEmptyStateAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.UiUtils
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ex.ToolWindowEx
import com.intellij.openapi.wm.impl.content.ToolWindowContentUi
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.ui.ComponentWithEmptyText
import com.jetbrains.dpa.monitoring.actions.ProcessNameAction
import com.jetbrains.dpa.monitoring.actions.SESSION_PROCESS_INFO_USER_DATA
import com.jetbrains.dpa.monitoring.model.EmptyModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rider.ui.RiderToolWindowFactory

class MonitoringToolWindowFactory  : RiderToolWindowFactory() {

  companion object {
    val logger = Logger.getInstance(MonitoringToolWindowFactory::class.java)
    const val MONITORING_TOOL_WINDOW_ID = "Monitoring"
  }

  override fun shouldBeAvailable(project: Project): Boolean {
    return true
  }

  override fun init(toolWindow: ToolWindow) {
    toolWindow.stripeTitle = MonitoringToolBundle.message("toolwindow.title")
    super.init(toolWindow)
  }

  override fun createToolWindowContent(project: Project, toolWindow: ToolWindow, lifetime: Lifetime) {
    toolWindow.component.putClientProperty(ToolWindowContentUi.DONT_HIDE_TOOLBAR_IN_HEADER, true)
    (toolWindow.contentManager.component as ComponentWithEmptyText).emptyText.also { emptyState ->
      emptyState.isCenterAlignText = false

      // The model and its subscription share the content lifetime, so both stop when the content
      // is torn down.
      val emptyModel = EmptyModel(project, lifetime)
      // Runs for the current value and again on every change, so the empty text always matches the
      // latest disabled state.
      emptyModel.isDisabled.advise(lifetime) {
        if (it) {
          emptyState.setText(MonitoringToolBundle.message("empty.disabled.text"))
          emptyState.appendSecondaryText(MonitoringToolBundle.message("empty.disabled.enable.text"), SimpleTextAttributes.LINK_ATTRIBUTES) {
            emptyModel.enable()
          }
        }
        else {
          emptyState.setText(MonitoringToolBundle.message("empty.no.process.text"))
        }

        // The content UI is rebuilt after each text change so that the new empty-state text and
        // link are shown.
        ToolWindowEmptyStateAction.rebuildContentUi(toolWindow)
      }

      // The property starts as null, meaning no session is bound; bindSession sets it and puts it
      // back to null when the binding ends.
      val processInfoProperty = Property<ProcessInfo?>(null)
      // The property is stored on the component so that code holding only the ToolWindow can find
      // it again by this key.
      UiUtils.putUserData(toolWindow.component, SESSION_PROCESS_INFO_USER_DATA, processInfoProperty)
      val processNameAction = ProcessNameAction(processInfoProperty)
      (toolWindow as ToolWindowEx).setTabActions(processNameAction)
    }
  }
}
